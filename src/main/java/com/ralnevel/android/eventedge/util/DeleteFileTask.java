/*
 * Deletes files when run; a path list given to the constructor takes precedence over a single
 * path.
 */
package com.ralnevel.android.eventedge.util;

import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;

import java.io.File;
import java.util.ArrayList;

public class DeleteFileTask implements Runnable {
	private String filePath;
	private ArrayList<String> filePaths;
	
	public DeleteFileTask(String filePath) {
		this.filePath = filePath;
	}
	public DeleteFileTask(ArrayList<String> filePaths) {
		this.filePaths = filePaths;
	}
	public DeleteFileTask() {
		
	}
	@Override
	public void run() {
		try {
			if(filePaths != null) {
				for (String path : filePaths) {
					delete(path);
				}
			} else {
				delete(filePath);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Missing files are skipped. The result of File.delete is not checked, so the debug log
	 * appears even if deletion fails, and a null path throws inside the try and is only printed.
	 */
	public void delete(String path) {
		try{
			File file = new File(path);
			if (file.exists()) {
				file.delete();
				if (EventEdgeApplication.isInDebug)
					Log.d("", "Media deleted:" + path);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

}
