package com.ralnevel.android.eventedge.exhibitormap;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import com.ralnevel.android.storage.DatabaseUtil;

/**
 * Exhibitor floor map: its areas are the booths of one exhibitor map, keyed by coordinate id.
 */
public class MyImageMap2 extends ImageMap {

	public interface OnBubbleClearHandler {
		void onBubbleClear();
	}

	private OnBubbleClearHandler bubbleClearHandler;

	public MyImageMap2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBubbleClearHandler(OnBubbleClearHandler handler) {
		bubbleClearHandler = handler;
	}

	/**
	 * Replaces the areas with the booths of the map; the bubble is the booth name.
	 */
	public void loadMap(int mapId) {
		areas.clear();
		hideBubble();
		Cursor cursor = ExhibitorMapDAO.getMapCoordinate(mapId);
		try {
			while (cursor != null && cursor.moveToNext()) {
				addArea(cursor.getInt(3), cursor.getString(2), cursor.getString(1));
			}
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		invalidate();
	}

	@Override
	protected void onMissed() {
		super.onMissed();
		if (bubbleClearHandler != null) {
			bubbleClearHandler.onBubbleClear();
		}
	}
}
