/*
 * Pairs an error condition with an optional message; toString joins them with a space, or gives
 * just the condition name when message is null.
 */
package com.evtenor.socket.exception;

/**
 * socket错误描述：错误条件及说明
 */
public class SocketError {

	private Condition condition;
	private String message;

	public SocketError(Condition condition, String message) {
		this.condition = condition;
		this.message = message;
	}

	public String toString() {
		return condition + (message != null ? " " + message : "");
	}

	/**
	 * 错误条件
	 */
	public static class Condition {
		public static final Condition remote_server_error = new Condition("remote-server-error");

		private String value;

		/**
		 * The private constructor keeps the set of conditions fixed to the constants declared
		 * here.
		 */
		private Condition(String value) {
			this.value = value;
		}

		public String toString() {
			return value;
		}
	}
}
