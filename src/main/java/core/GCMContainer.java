package core;

import java.util.ArrayList;

import localdata.GCMMessage;

/**
 * Singleton that keeps the push messages received in this run and counts the likes (act 1)
 * and comments (act 2) among them.
 */
public class GCMContainer {

	private static GCMContainer instance;

	private final ArrayList<GCMMessage> messages = new ArrayList<GCMMessage>();
	private int likesCnt = 0;
	private int commentsCnt = 0;

	private GCMContainer() {
	}

	public static synchronized GCMContainer getInstance() {
		if (instance == null)
			instance = new GCMContainer();
		return instance;
	}

	public synchronized void pushMessage(GCMMessage m) {
		messages.add(m);
		if (m.act == 1)
			++likesCnt;
		else if (m.act == 2)
			++commentsCnt;
	}

	public synchronized int getLikesCnt() {
		return likesCnt;
	}

	public synchronized int getCommentsCnt() {
		return commentsCnt;
	}
}
