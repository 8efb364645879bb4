/*
 * Stand-in for the statistics server and the ad tracker: each takes a hit, prints it (as every
 * request is printed), keeps its parameters and answers with a one-pixel GIF, as a counter does.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatisticsEndpoints {

	/** The parameters of every hit counted, for the tests. */
	public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static final byte[] PIXEL = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
			(byte) 0xff, (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0,
			2, 2, 'D', 1, 0, ';'};

	static void register(StandInServer server) {
		StandInServer.Endpoint counter = new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) {
				hits.add(request.params);
				return new StandInServer.Reply(200, "image/gif", PIXEL);
			}
		};
		server.route("count.game.example", "/stat.gif", counter);
		server.route("ad.game.example", "/track.gif", counter);
	}
}
