package com.ralnevel.android.eventedge.exhibitormap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * An image with clickable areas, zoomed and panned by a PhotoViewAttacher. Areas are rectangles
 * "left,top,right,bottom" in image pixels. The owner copies the attacher's displayed rect into
 * mExpandWidth/mExpandHeight and mScrollLeft/mScrollTop, and hands taps in image pixels to
 * onScreenTapped. The tapped area is outlined, with its name in a bubble above it.
 */
public class ImageMap extends ImageView {

	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id);

		void onBubbleClicked(int id);
	}

	/**
	 * The displayed image in view pixels, and the attacher's zoom.
	 */
	public int mExpandWidth, mExpandHeight;
	public float mScrollLeft, mScrollTop;
	public float mResizeFactorX = 1f, mResizeFactorY = 1f;

	protected final Map<Integer, Area> areas = new LinkedHashMap<Integer, Area>();
	protected final List<OnImageMapClickedHandler> handlers = new ArrayList<OnImageMapClickedHandler>();
	protected PhotoViewAttacher attacher;
	private Area bubble;
	private final RectF bubbleRect = new RectF();
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float density;

	protected static class Area {
		public final int id;
		public final String name;
		public final Rect rect;
		public Bitmap icon;

		Area(int id, String name, Rect rect) {
			this.id = id;
			this.name = name;
			this.rect = rect;
		}
	}

	public ImageMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2 * density);
		outlinePaint.setColor(Color.parseColor("#E53935"));
		fillPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(14 * density);
	}

	public void setAttacher(PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}

	public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Adds an area from its "left,top,right,bottom" text; other shapes are skipped.
	 */
	protected Area addArea(int id, String name, String coordinates) {
		String[] c = coordinates == null ? new String[0] : coordinates.split(",");
		if (c.length != 4) {
			return null;
		}
		try {
			Rect rect = new Rect(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()),
					Integer.parseInt(c[2].trim()), Integer.parseInt(c[3].trim()));
			rect.sort();
			Area area = new Area(id, name, rect);
			areas.put(id, area);
			return area;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * x, y in image pixels. A tap on the bubble reports the bubble, a tap on an area shows its
	 * bubble and reports the area, anything else clears the bubble.
	 */
	public void onScreenTapped(int x, int y) {
		if (bubble != null && bubbleRect.contains(toViewX(x), toViewY(y))) {
			for (OnImageMapClickedHandler h : handlers) {
				h.onBubbleClicked(bubble.id);
			}
			return;
		}
		for (Area area : areas.values()) {
			if (area.rect.contains(x, y)) {
				showBubble(area.id);
				for (OnImageMapClickedHandler h : handlers) {
					h.onImageMapClicked(area.id);
				}
				return;
			}
		}
		onMissed();
	}

	protected void onMissed() {
		hideBubble();
	}

	public void showBubble(int id) {
		bubble = areas.get(id);
		invalidate();
	}

	public void hideBubble() {
		bubble = null;
		bubbleRect.setEmpty();
		invalidate();
	}

	/**
	 * Pans the area to the middle of the view and shows its bubble.
	 */
	public void centerAndShowArea(int id) {
		Area area = areas.get(id);
		Drawable d = getDrawable();
		if (area == null || d == null) {
			return;
		}
		if (attacher != null && attacher.getDisplayRect() != null) {
			RectF shown = new RectF(attacher.getDisplayRect());
			float cx = shown.left + area.rect.exactCenterX() * shown.width() / d.getIntrinsicWidth();
			float cy = shown.top + area.rect.exactCenterY() * shown.height() / d.getIntrinsicHeight();
			attacher.onDrag(getWidth() / 2f - cx, getHeight() / 2f - cy);
		}
		showBubble(id);
	}

	protected float toViewX(float x) {
		Drawable d = getDrawable();
		return d == null ? 0 : mScrollLeft + x * mExpandWidth / d.getIntrinsicWidth();
	}

	protected float toViewY(float y) {
		Drawable d = getDrawable();
		return d == null ? 0 : mScrollTop + y * mExpandHeight / d.getIntrinsicHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getDrawable() == null || mExpandWidth <= 0) {
			return;
		}
		for (Area area : areas.values()) {
			drawArea(canvas, area, new RectF(toViewX(area.rect.left), toViewY(area.rect.top),
					toViewX(area.rect.right), toViewY(area.rect.bottom)));
		}
		if (bubble != null) {
			RectF r = new RectF(toViewX(bubble.rect.left), toViewY(bubble.rect.top),
					toViewX(bubble.rect.right), toViewY(bubble.rect.bottom));
			canvas.drawRect(r, outlinePaint);
			drawBubble(canvas, r);
		}
	}

	/**
	 * Draws one area at its place in the view; nothing here, the map image shows the areas.
	 */
	protected void drawArea(Canvas canvas, Area area, RectF inView) {
	}

	private void drawBubble(Canvas canvas, RectF area) {
		if (TextUtils.isEmpty(bubble.name)) {
			bubbleRect.setEmpty();
			return;
		}
		float pad = 8 * density;
		float w = textPaint.measureText(bubble.name) + 2 * pad;
		float h = textPaint.descent() - textPaint.ascent() + 2 * pad;
		float left = Math.max(0, Math.min(area.centerX() - w / 2, getWidth() - w));
		float top = Math.max(0, area.top - h - pad);
		bubbleRect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(bubbleRect, pad, pad, fillPaint);
		canvas.drawRoundRect(bubbleRect, pad, pad, outlinePaint);
		canvas.drawText(bubble.name, left + pad, top + pad - textPaint.ascent(), textPaint);
	}
}
