// Stand-in for the OpenIM SDK's conversation class (obfuscated name com.alibaba.mobileim.conversation.a_2,
// as the app calls it): a() = unread count, d() = last message.
package com.alibaba.mobileim.conversation;

public class a_2 {
	/** 一条消息 */
	public static class Message {
		private final String content;

		public Message(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}
	}

	private final int unread;
	private final Message last;

	public a_2(int unread, Message last) {
		this.unread = unread;
		this.last = last;
	}

	public int a() {
		return unread;
	}

	public Message d() {
		return last;
	}
}
