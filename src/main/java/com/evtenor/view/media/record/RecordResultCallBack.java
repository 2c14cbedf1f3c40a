/*
 * Receives a kept recording's file path and its length in whole seconds.
 */
package com.evtenor.view.media.record;

public interface RecordResultCallBack {
	void recordResult(String recordFileName,long secondTime);
}
