/*
 * Sends a string as a JSON POST body with HttpURLConnection and reads the whole reply into a
 * NetReuslt. Any exception during the exchange, including an HTTP error status that makes
 * getInputStream throw, yields isSuc false with the network error code instead of propagating.
 */
package com.baidu.dena.sdk.net;

import com.baidu.dena.base.BDDena;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http请求
 */
public class BDDenaHttpRequest {

	/**
	 * 发送请求
	 * @param url 目标url
	 * @param param 需要发送的参数
	 * @return 返回请求结果
	 */
	public static NetReuslt send(String url, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		NetReuslt netResult = new NetReuslt();
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestMethod("POST");
			// Both flags are needed: output to write the body, input to read the reply.
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");

			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without their line breaks, so a reply of three lines "{",
				// "\"a\":1", "}" becomes {"a":1}, which still parses as JSON.
				result += line;
			}
			netResult.setSuc(true);
			netResult.setResult(result);
		} catch (Exception e) {
			netResult.setSuc(false);
			netResult.setErrorCode(BDDena.ResultCode.ERROR_NETWORK_ERROR);
			e.printStackTrace();
		} finally {// 使用finally块关闭输出流、输入流
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				// A failed close turns an already successful result into a failure, although the
				// read text stays set.
				netResult.setSuc(false);
				netResult.setErrorCode(BDDena.ResultCode.ERROR_NETWORK_ERROR);
				ex.printStackTrace();
			}
		}
		return netResult;
	}

	/**
	 * 联网之后返回的实体类
	 */
	public static class NetReuslt {
		private boolean isSuc;
		private String result;
		private String error;
		/**
		 * Holds a BDDena.ResultCode value on failure; stays 0 on success.
		 */
		private int errorCode;

		/**
		 * SUC
		 * @return 是否成功
		 */
		public boolean isSuc() {
			return isSuc;
		}

		/**
		 * 设置成功状态
		 * @param isSuc 是否成功
		 */
		public void setSuc(boolean isSuc) {
			this.isSuc = isSuc;
		}

		/**
		 * 获取结果
		 * @return 获取返回的结果
		 */
		public String getResult() {
			return result;
		}

		/**
		 * 设置结果
		 * @param result 返回结果
		 */
		public void setResult(String result) {
			this.result = result;
		}

		/**
		 * 获取错误信息
		 * @return 错误信息
		 */
		public String getError() {
			return error;
		}

		/**
		 * 设置错误信息
		 * @param error 错误信息
		 */
		public void setError(String error) {
			this.error = error;
		}

		/**
		 * 获取错误码
		 * @return 错误码
		 */
		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * 设置错误码
		 * @param errorCode 错误码
		 */
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

	}
}
