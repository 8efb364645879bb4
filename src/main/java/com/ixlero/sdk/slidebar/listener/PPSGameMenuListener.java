/*
 * Routes taps from both the item-click interface and the line-menu interface into one handler.
 * That handler first rebuilds the shared User title string from the names of all current menu
 * items, then passes the chosen item, its position and the stored context to PPSGameappManager.
 */
package com.ixlero.sdk.slidebar.listener;

import android.content.Context;
import android.view.View;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.module.SlideBarItem;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenu;

import java.util.List;

/**
 * 所有菜单click的listener
 */
public class PPSGameMenuListener implements PPSGameOnItemClickListener,
		PPSGameLineMenu.PPSGameLineMenuListener {

	private Context context;
	private List<SlideBarItem> slideBarItems;

	public PPSGameMenuListener(Context context, List<SlideBarItem> slideBarItems) {
		this.context = context;
		this.slideBarItems = slideBarItems;
	}

	@Override
	public void OnItemClick(View view, int position) {
		onMenuItemClick(position);
	}

	@Override
	public void onMenuItemClick(int item) {
		User user = User.getInstance();

		// 用当前菜单项名称重建标题串
		if(slideBarItems.size()>0){
			user.sliderBarTitleStr = "";
		}
		// The string is cleared only when there are items, so an empty list keeps the previous
		// titles; items named A and B give "A,B," with a trailing comma.
		for (int i = 0; i < slideBarItems.size(); i++) {
			user.sliderBarTitleStr += slideBarItems.get(i).getBtnName() + ",";
		}

		// Negative or too-large positions are ignored, but the title string has already been
		// rebuilt by then.
		if (item >= 0 && item < slideBarItems.size()) {
			SlideBarItem slideBarItem = slideBarItems.get(item);
			PPSGameappManager.getInstance().ppsGameapp(context, slideBarItem, item);
		}

	}

}
