/*
 * Draws a zoom gesture by stretching an already rendered page bitmap onto the canvas instead of
 * laying the document out again at every zoom step. setScaleInfo records the zoom and offset the
 * bitmap was rendered at. Each draw measures the same layout region at the current zoom and
 * position, maps one onto the other with a source and a destination rectangle, and blits the
 * active bitmap. Once the integer zoom percent stays the same across two draws, a delayed
 * main-thread message renders a full bitmap at the new zoom. It then resets the recorded scale
 * info and invalidates the view. setDocument and setScaleInfo must run before draw, because draw
 * dereferences the activity and both ScaleBoundsInfo instances.
 */
package com.tf.thinkdroid.write.ni.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tf.common.util.UnitConverter;
import com.tf.ni.Bounds;
import com.tf.ni.Position;
import com.tf.thinkdroid.write.ni.WriteBitmapInfo;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.util.ArrayList;

/**
 * Writeの拡大縮小用のクラス。
 */
public class WriteScaleRenderer extends AbstractWriteContentRenderer {
		
	/** the tag for logging */
	private static final String TAG = "WriteScaleRenderer";

	/** Debug flag */
	private static final boolean DEBUG = false;
	
	/**
	 * Set only by setDocument, which casts the document; the delayed callback uses it to stop when
	 * the activity is finishing and to invalidate its view.
	 */
	private AbstractWriteActivity mWriteActivty;
	
	/**
	 * Geometry at the current zoom and position, recomputed on each draw; paired with
	 * bitmapScaleBoundsInfo, which describes the zoom the bitmap was rendered at.
	 */
	private ScaleBoundsInfo screenScaleBoundsInfo;
	
	/** the instance of ScaleBoundsInfo */
	private ScaleBoundsInfo bitmapScaleBoundsInfo;
	
	/**
	 * The source rectangle in bitmap pixels and the destination on the canvas are reused on every
	 * draw, so no rectangles are allocated per frame.
	 */
	private Rect src = new Rect();
	
	private RectF dst = new RectF();
	
	private Bounds contentLayoutBounds = new Bounds();
	
	private Paint paint = new Paint();
	
	private ArrayList<Bounds> pageBoundsList;
	
	private WriteBitmapInfo mWriteBitmapInfo;
	
	private int mStartZoom;
	/**
	 * Integer zoom percent seen by the previous draw, compared against the next one to decide when
	 * zooming has stopped.
	 */
	private int mOldZoom;
	
	/**
	 * Bound to the main looper, so the full redraw runs on the UI thread whatever thread posts the
	 * message.
	 */
	private Handler mMessageHandler;
	
	/**
	 * 構築子。
	 */
	public WriteScaleRenderer(WriteBitmapInfo info) {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		pageBoundsList = new ArrayList<Bounds>();

		mWriteBitmapInfo = info;
		
		// The callback reads the renderer's fields, so later changes to the scale info are seen
		// when the message fires.
		mMessageHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
	}
	
	
	@Override
	public void setDocument(WriteDocument doc) {
		super.setDocument(doc);
		
		mWriteActivty = (AbstractWriteActivity)doc;
	}
	
	/**
	 * 拡大縮小時の情報を設定する。
	 */
	public void setScaleInfo(float zoom, int mx, int my) {
		// Fresh instances replace any earlier ones, and the bitmap geometry is frozen at this zoom
		// until the next call; the screen instance is only filled in by draw.
		bitmapScaleBoundsInfo = new ScaleBoundsInfo();
		updateScaleBoundsInfo(zoom, mx, my, bitmapScaleBoundsInfo);
		
		screenScaleBoundsInfo = new ScaleBoundsInfo();
	}
	
	/**
	 * 再描画の開始Zoom の設定。
	 */
	public void saveCurrentZoom() {
		// Truncates to an integer percent, so a zoom of 1.257 is stored as 125.
		int currZoom = (int)(writeInterface.getZoom(document) * 100);
		mStartZoom = currZoom;
	}
	
	/**
	 * 現時点のOffset,Zoomから表示範囲とコンテンツ範囲の情報を計算する。
	 */
	private void updateScaleBoundsInfo(float zoom, int mx, int my, ScaleBoundsInfo boundsInfo) {
		ScaleBoundsInfo info = boundsInfo;
		int ww = mWriteBitmapInfo.getActiveBitmapWidth();
		int wh = mWriteBitmapInfo.getActiveBitmapHeight();
		
		info.zoom = zoom;
		
		// Pixel offsets are divided by zoom to become unzoomed layout twips; at zoom 2.0 an offset
		// of 100 px covers the twips of 50 px.
		info.twipX = UnitConverter.pixelToTwip(mx) / (float)zoom;
		info.twipY = UnitConverter.pixelToTwip(my) / (float)zoom;
		
		// The visible area in layout twips is the active bitmap size divided by zoom, so zooming
		// in shrinks it.
		info.twipWidth = UnitConverter.pixelToTwip(ww) / (float)zoom;
		info.twipHeight = UnitConverter.pixelToTwip(wh) / (float)zoom;
		
		writeInterface.getContentLayoutBounds(document.getDocId(), contentLayoutBounds);
		
		// Narrower content is treated as centred: its left margin in pixels is assumed to repeat
		// on the right.
		if (contentLayoutBounds.getWidth() < info.twipWidth) {
			// コンテンツ幅が表示幅より小さい場合
			info.twipContentX = contentLayoutBounds.left;
			info.twipContentWidth = contentLayoutBounds.getWidth();
			
			info.contentX = (int)(UnitConverter.twipToPixel(contentLayoutBounds.left) * zoom);
			// With a 1000 px bitmap and a 150 px left margin, the content takes 1000 - 2*150 = 700
			// px.
			info.contentWidth = ww - info.contentX * 2;
		} else {
			info.twipContentX = info.twipX;
			info.twipContentWidth = info.twipWidth;
			info.contentX = 0;
			info.contentWidth = ww; 
		}

		// A positive top margin is assumed to repeat at the bottom, mirroring the horizontal case.
		if (contentLayoutBounds.top > 0) {
			info.twipContentY = contentLayoutBounds.top;
			info.twipContentHeight = contentLayoutBounds.getHeight();
			info.contentY = (int)(UnitConverter.twipToPixel(contentLayoutBounds.top) * zoom);
			info.contentHeight = wh - info.contentY * 2;
		} else if (contentLayoutBounds.getHeight() < info.twipHeight) { 
			// コンテンツ高さが表示高さより小さい場合
			info.twipContentY = 0;
			// Short content starts at the top, and its pixel height comes from its layout height
			// at this zoom, not from the bitmap height.
			info.twipContentHeight = contentLayoutBounds.getHeight();
			
			info.contentY = 0;
			info.contentHeight = (int)(UnitConverter.twipToPixel(contentLayoutBounds.getHeight()) * zoom);
		} else {
			// Content fills the whole view, so the content region is simply the visible region.
			info.twipContentY = info.twipY;
			info.twipContentHeight = info.twipHeight;
			info.contentY = 0;
			info.contentHeight = wh;
		}
	}
	
	/**
	 * 最後の1枚のBitmapを描画する。
	 * bufferedBitmapに描画してからアクティブなBitmapを切り替える。
	 */
	public void drawLastBitmap() {
		// After the delayed full redraw has already switched bitmaps, this skips one call and
		// clears the flag so the next call draws again.
		if (mWriteBitmapInfo.isDrawFullBitmap()) {
			// 既に全描画が行われている場合は実行しない。
			mWriteBitmapInfo.setDrawFullBitmap(false);
			return;
		}
		
		// Draws the scaled frame into the back buffer and only then swaps it in, so the active
		// bitmap is never read while it is being written.
		Bitmap bmp = mWriteBitmapInfo.getBufferedBitmap();
		Canvas bitmapCanvas = new Canvas(bmp);
		
		draw(bitmapCanvas, 0, 0);
		
		mWriteBitmapInfo.switchActiveBitmap();
	}
	
	@Override
	protected void draw(Canvas canvas, int startX, int startY) {
		
		float zoom = writeInterface.getZoom(document);
		canvas.drawColor(writeInterface.getDocumentViewBackgroundColor(document.getDocType(), document.getDocId()));
		
		Position sp = mWriteBitmapInfo.getActivePos();
		// Fills the active bitmap's Position object with the document's current position, which
		// then serves as the screen offset.
		writeInterface.getPosition(document, sp);
		
		// The screen geometry must be refreshed before both rectangle calculations, which compare
		// it with the bitmap geometry.
		updateScaleBoundsInfo(zoom, (int)sp.x, (int)sp.y, screenScaleBoundsInfo);
		calculateBitmapSrcRect(screenScaleBoundsInfo, bitmapScaleBoundsInfo, src);
		calculateScreenDstRect(screenScaleBoundsInfo, bitmapScaleBoundsInfo, dst);

		// ビットマップのコンテンツ幅が画面幅以下の場合のみページ背景を描画する。
		if (bitmapScaleBoundsInfo.twipContentWidth <= screenScaleBoundsInfo.twipWidth) {
			// When the screen shows at least the bitmap's content width, parts outside the bitmap
			// become visible, so page rectangles are filled in the document colour first.
			pageBoundsList.clear();
			writeInterface.getPageBoundsListInScreen(document.getDocId(), pageBoundsList, false);
			
			if (pageBoundsList.size() > 0) {
				int docColor = writeInterface.getDocumentBackgroundColor(document.getDocType(), document.getDocId());
				paint.setColor(docColor);
				for (Bounds bnd : pageBoundsList) {
					canvas.drawRect(bnd.left, bnd.top, bnd.right, bnd.bottom, paint);
				}
			}
		}
		
		// Stretches the chosen part of the old bitmap into the destination rectangle; a null Paint
		// draws without extra effects.
		canvas.drawBitmap(mWriteBitmapInfo.getActiveBitmap(), src, dst, null);
		
		int currZoom = (int)(zoom * 100);
		
		// Zoomが変化しなくなったら、一定時間後に全体を再描画する。
		mMessageHandler.removeMessages(39030);
		// The pending message is removed before this check, so it only survives while the zoom
		// stays put; draws at 150, 152 and 152 percent schedule it only on the third, 400 ms
		// later.
		if (mOldZoom == currZoom) {
			mMessageHandler.sendEmptyMessageDelayed(39030, 400L);
		}
		
		
		mOldZoom = currZoom;
	}


	/**
	 * 指定したスクリーンの出力範囲を元に元画像からSRC用の矩形を
	 * 計算する。
	 * @param screenInfo スクリーンの範囲情報
	 * @param bitmapInfo 元画像の範囲情報
	 * @param rect 計算結果を格納する矩形
	 */
	private void calculateBitmapSrcRect(ScaleBoundsInfo screenInfo, ScaleBoundsInfo bitmapInfo, Rect rect) {
		
		// Zoomed out or unchanged: the whole content region of the bitmap is used.
		if (screenInfo.twipContentWidth >= bitmapInfo.twipContentWidth) {
			// 1 画面サイズのほうが大きい場合 
			rect.set(bitmapInfo.contentX, bitmapInfo.contentY, bitmapInfo.contentX + bitmapInfo.contentWidth, bitmapInfo.contentY + bitmapInfo.contentHeight);
		} else {
			// Zoomed in: the visible slice starts at the screen's layout offset, converted at the
			// bitmap's zoom; without a side margin the offset is taken relative to the bitmap's
			// own layout start.
			if (bitmapInfo.contentX > 0) {
				// 2 元画像に左右の余白がある場合
				rect.left = bitmapInfo.contentX + (int)(UnitConverter.twipToPixel(screenInfo.twipContentX) * bitmapInfo.zoom);
				rect.right = rect.left + (int)(UnitConverter.twipToPixel(screenInfo.twipContentWidth) * bitmapInfo.zoom);
			} else {
				// 3 元画像に左右の余白がない場合
				float px = screenInfo.twipContentX - bitmapInfo.twipContentX;
				rect.left = bitmapInfo.contentX + (int)(UnitConverter.twipToPixel(px) * bitmapInfo.zoom);
				rect.right = rect.left + (int)(UnitConverter.twipToPixel(screenInfo.twipContentWidth) * bitmapInfo.zoom);
			}
			
			if (bitmapInfo.contentY > 0) {
				// 4 元画像に上下の余白がある場合
				rect.top = bitmapInfo.contentY + (int)(UnitConverter.twipToPixel(screenInfo.twipContentY) * bitmapInfo.zoom);
				rect.bottom = rect.top + (int)(UnitConverter.twipToPixel(screenInfo.twipContentHeight) * bitmapInfo.zoom);
			} else {
				// Without a top margin, the vertical offset is measured from the bitmap's layout
				// top, as in the horizontal case.
				float py = screenInfo.twipContentY - bitmapInfo.twipContentY;
				rect.top = bitmapInfo.contentY + (int)(UnitConverter.twipToPixel(py) * bitmapInfo.zoom);
				rect.bottom = rect.top + (int)(UnitConverter.twipToPixel(screenInfo.twipContentHeight) * bitmapInfo.zoom);
			}
		}
	}

	/**
	 * 指定した元画像の出力範囲を元にスクリーン上の
	 * DST用の矩形を計算する。
	 * @param screenInfo スクリーンの範囲情報
	 * @param bitmapInfo 元画像の範囲情報
	 * @param rect 計算結果を格納する矩形
	 */
	private void calculateScreenDstRect(ScaleBoundsInfo screenInfo, ScaleBoundsInfo bitmapInfo, RectF rect) {
		
		// The screen shows at least as much as the bitmap, so the bitmap's content is placed
		// inside the screen and shrinks with the zoom ratio.
		if (screenInfo.twipContentWidth >= bitmapInfo.twipContentWidth) {
			// 1. 画面サイズのほうが大きい場合 
			if (screenInfo.contentX > 0 || screenInfo.contentY > 0) {
				
				if (screenInfo.contentX > 0) {
					if (bitmapInfo.contentX > 0) {
						// 元画像にも左右の余白がある場合
						rect.left = screenInfo.contentX;
						// Width scales by the ratio of zooms: 700 px rendered at 1.0 and shown at
						// 0.5 becomes 350 px.
						rect.right = rect.left + (((bitmapInfo.contentWidth / bitmapInfo.zoom) * screenInfo.zoom));
						
					} else {
						rect.left = screenInfo.contentX + (UnitConverter.twipToPixel(bitmapInfo.twipContentX) * screenInfo.zoom);
						rect.right = rect.left + (UnitConverter.twipToPixel(bitmapInfo.twipContentWidth) * screenInfo.zoom);
					}
				}
				
				if (screenInfo.contentY > 0) {
					rect.top = screenInfo.contentY;
					rect.bottom = rect.top + (((bitmapInfo.contentHeight / bitmapInfo.zoom) * screenInfo.zoom));
				} else {
					// Without a top margin on screen, the bitmap's layout top relative to the
					// screen's, at screen zoom, gives the vertical placement.
					float dyr = bitmapInfo.twipContentY - screenInfo.twipContentY;
					rect.top = UnitConverter.twipToPixel(dyr) * screenInfo.zoom; 
					rect.bottom = rect.top + (UnitConverter.twipToPixel(bitmapInfo.twipContentHeight) * screenInfo.zoom);
				}
				
			} else {
				// スクリーンに余白がない場合は元画像の位置と大きさから求める
				float dx = (float)bitmapInfo.twipContentX - screenInfo.twipContentX;
				float dy = (float)bitmapInfo.twipContentY - screenInfo.twipContentY;
							
				// Layout-twip differences become screen pixels at the current zoom; a negative
				// value places the bitmap partly above or left of the canvas.
				rect.left = UnitConverter.twipToPixel(dx) * screenInfo.zoom;
				rect.top = UnitConverter.twipToPixel(dy) * screenInfo.zoom;
					
				rect.right = (rect.left + UnitConverter.twipToPixel(bitmapInfo.twipContentWidth) * screenInfo.zoom);
				rect.bottom = (rect.top + UnitConverter.twipToPixel(bitmapInfo.twipContentHeight) * screenInfo.zoom);
				
			}
		} else {
			// 画面サイズのほうが小さい場合 
			rect.set(screenInfo.contentX, screenInfo.contentY, screenInfo.contentX + screenInfo.contentWidth, screenInfo.contentY + screenInfo.contentHeight);
		}
	}
	


    @Override
	public void setInvalidRect(int left, int top, int right, int bottom) {
    	
    }

	/**
	 * Twip fields hold unzoomed layout coordinates; the int fields are pixels in either the bitmap
	 * or the screen at the stored zoom.
	 */
	private class ScaleBoundsInfo {
		public float zoom;
		
		/**　表示X座標 */
		float twipX;
		/**　表示Y座標 */
		float twipY;
		/** 元画像の表示幅 */
		float twipWidth;
		/** 元画像の表示高さ */
		float twipHeight;
		
		/** レイアウト上のX座標  */
		float twipContentX;
		/** レイアウト上のY座標 */
		float twipContentY;
		/** レイアウト上の幅 */
		float twipContentWidth;
		/** レイアウト上の高さ */
		float twipContentHeight;
		
		/** 画像上のX座標 */
		int contentX;
		/** 画像上のY座標 */
		int contentY;
		/** 画像上の幅 */
		int contentWidth;
		/** 画像上の高さ */
		int contentHeight;
	}

	/**
	 * 待機中のZoom完了時の再描画を取り消す。
	 */
	public void removeMessage() {
		// Cancels only the delayed full redraw; the scale info and bitmaps are left as they are.
		mMessageHandler.removeMessages(39030);
	}
	
	/**
	 * Zoom完了時の再描画を行うHandlerのコールバック
	 */
	private class MessageCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Returning false leaves the message unhandled when the activity is closing, so no
			// rendering is done for a screen being torn down.
			if (mWriteActivty.isFinishing()) {
				return false;
			}
			
			switch (msg.what) {
				case 39030: {
					Bitmap current = mWriteBitmapInfo.getActiveBitmap();
					int cw = current.getWidth();
					int ch = current.getHeight();
					
					// Renders the document at full active-bitmap size into the back buffer, then
					// swaps it in and flags it so the next drawLastBitmap does not overwrite it.
					writeInterface.draw(document, mWriteBitmapInfo.getBufferedBitmap(), 0, 0, cw, ch, cw, ch);
					
					mWriteBitmapInfo.switchActiveBitmap();
					mWriteBitmapInfo.setDrawFullBitmap(true);
					
					float zoom = writeInterface.getZoom(document);
					
					Position position = mWriteBitmapInfo.getActivePos();
					writeInterface.getPosition(document, position);
					int mx = (int)position.x;
					int my = (int)position.y;
					// Re-records the bitmap geometry at the zoom just rendered, so later draws map
					// the new bitmap one-to-one until the user zooms again.
					setScaleInfo(zoom, mx, my);
					saveCurrentZoom();
					
					// Triggers a repaint so the freshly rendered bitmap appears on screen.
					mWriteActivty.getWriteView().invalidate();
					return false;
				}
				default : {
					return false;
				}
			}
		}
	}
}
