/*
 * Keeps per-program data maps in a bounded least-recently-used cache. A deque orders program
 * numbers from oldest to newest use, and a map holds the data; once more than ten numbers are
 * held, the oldest are dropped from both. Every write, and every read that finds data, moves the
 * number to the newest end.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.annotation.SuppressLint;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.ProgramCacheHolder;

public class ScanProgramCacheHolder extends ProgramCacheHolder {
	private static int PROGRAM_CACHE_MAX = 10;
	private final Deque<Integer> mQueue;
	private final Map<Integer, Object> mCache;

	@SuppressLint("UseSparseArrays")
	public ScanProgramCacheHolder() {
		mQueue = new ArrayDeque<>();
		mCache = new HashMap<>();
	}

	@Override
	public Map<String, Object> get(int progNo) {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) mCache.get(progNo);
		if (data != null) {
			addQueue(progNo);
		}
		return data;
	}

	@Override
	public void set(int progNo, Map<String, Object> data) {
		addQueue(progNo);
		mCache.put(progNo, data);
	}

	@Override
	public void delete(int progNo) {
		// progNo is boxed to Integer, so Deque.remove(Object) removes it by value, not by
		// position.
		mQueue.remove(progNo);
		mCache.remove(progNo);
	}

	@Override
	public void clear() {
		mQueue.clear();
		mCache.clear();
	}

	private void addQueue(int progNo) {
		mQueue.remove(progNo);
		mQueue.addLast(progNo);
		// With programs 1 to 10 cached, set(11) makes the queue 1 to 11, so program 1 is taken off
		// the front and removed from the cache.
		while(mQueue.size() > PROGRAM_CACHE_MAX) {
			Integer remove = mQueue.removeFirst();
			if (progNo != remove) {
				mCache.remove(remove);
			}
		}
	}
}
