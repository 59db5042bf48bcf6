package com.pelnenor.face.verification.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the capture preview image, scaled to fit the view, with the face's bounding rectangle.
 */
public class NFaceVerificationClientView extends View {

	private final Paint rectanglePaint = new Paint();
	private final Rect region = new Rect();
	private NCapturePreview preview;

	public NFaceVerificationClientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rectanglePaint.setStyle(Paint.Style.STROKE);
		rectanglePaint.setStrokeWidth(4);
		rectanglePaint.setColor(Color.GREEN);
	}

	public NFaceVerificationClientView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NFaceVerificationClientView(Context context) {
		this(context, null, 0);
	}

	public void setEvent(NCapturePreviewEvent event) {
		preview = event.getCapturePreview();
		postInvalidate();
	}

	/**
	 * Width of the area the preview image is drawn in, 0 before an image is drawn.
	 */
	public int GetRegionWidth() {
		return region.width();
	}

	/**
	 * Height of the area the preview image is drawn in, 0 before an image is drawn.
	 */
	public int GetRegionHeight() {
		return region.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap image = preview != null ? preview.getImage() : null;
		if (image == null) {
			return;
		}
		float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
		int width = Math.round(image.getWidth() * scale);
		int height = Math.round(image.getHeight() * scale);
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		region.set(left, top, left + width, top + height);
		canvas.drawBitmap(image, null, region, null);
		Rect face = preview.getBoundingRectangle();
		if (face != null) {
			canvas.drawRect(left + face.left * scale, top + face.top * scale,
					left + face.right * scale, top + face.bottom * scale, rectanglePaint);
		}
	}
}
