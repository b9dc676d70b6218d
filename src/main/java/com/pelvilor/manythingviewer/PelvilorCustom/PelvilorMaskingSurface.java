/*
 * A transparent top-layer surface on which a 10 by 6 grid of mask cells is painted by touch and
 * then saved to SharedPreferences. onTouch records the touch point and picks set or clear mode
 * from the cell under the first touch. A DrawThread, started when the surface is first created,
 * loops while initialized and, whenever dragging is set, applies that mode to the cell under the
 * point and redraws cells and grid lines. The grid is loaded through MaskStore on creation,
 * mirrored for a remote front-facing camera, and saved on destruction. Preferences must be set
 * before the surface is created.
 */
package com.pelvilor.manythingviewer.PelvilorCustom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.json.JSONArray;

import app.pelvilor.util.PelvilorUtils;

import mask.MaskStore;

public class PelvilorMaskingSurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

	public final SurfaceHolder holder;
    public SharedPreferences preferences;
	public DrawThread drawThread;
    /**
     * drawCells and drawGridLines draw onto whatever this field holds, so it must be locked from
     * holder first and posted afterwards.
     */
    public Canvas canvas;
    
    /**
     * True between surfaceCreated and surfaceDestroyed; both drawing methods do nothing while it
     * is false.
     */
    public boolean running = false;
    public boolean localDevice = false;
    /**
     * Volatile because DrawThread's loop reads it while the surface callbacks set and clear it.
     */
    public volatile boolean initialized;
    
    // Grid mask stuff
    public boolean[][] motionGrid;
    
    /**
     * Zero until redraw() reads the canvas size; until then every cell bound is 0 and no touch
     * matches a cell.
     */
    public int width;
    public int height;
    public float touchX;
    public float touchY;
    /**
     * Written by onTouch and read by DrawThread, hence volatile.
     */
    public volatile boolean dragging;
    public static boolean touching;
    /**
     * 1 sets cells while dragging and 2 clears them; DrawThread treats any value other than 1 as
     * clear.
     */
    public int touchMode;

	public PelvilorMaskingSurface(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Define surface
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setZOrderOnTop(true);
        // Indexed [column][row]: i steps across the width in tenths and j down the height in
        // sixths.
        motionGrid = new boolean[10][6];
		holder = getHolder();
		// A transparent format lets unselected cells show what lies beneath the surface.
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
	}
	
	@Override
    public final void onDraw(Canvas canvas) {
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
			touching = true;
                touchX = event.getX();
                touchY = event.getY();
                boolean cellFound = false;
            for (int i = 0; i < 10; i++) {
					for (int j = 0; j < 6; j++) {
						// Integer division sets cell bounds: with width 1080 each column is 108
						// wide, so column 2 matches x strictly between 216 and 324, and a touch
						// exactly on a boundary matches no cell.
						if (touchX > (width / 10 * i) && touchX < (width / 10) + (width / 10 * i) && touchY > (height / 6 * j) && touchY < (height / 6) + (height / 6 * j)) {
							cellFound = motionGrid[i][j];
							// The break leaves only the inner loop, but column ranges do not
							// overlap, so later columns cannot overwrite the hit; a touch on no
							// cell leaves cellFound false and picks set mode.
							break;
						}
					}
				}
            // Starting on a selected cell clears cells while dragging, otherwise they get selected
            if (cellFound) {
                    touchMode = 2;
                } else {
                    touchMode = 1;
                }
                // Setting dragging on the down event lets DrawThread apply the first touched cell
                // at once.
                dragging = true;
            break;
    	case MotionEvent.ACTION_MOVE:
    		dragging = true;
                touchX = event.getX();
                touchY = event.getY();
            break;
    	case MotionEvent.ACTION_UP:
			dragging = false;
			break;
    	case MotionEvent.ACTION_CANCEL:
                dragging = false;
			break;
    	default:
    		break;
    	}
    	// Returning true consumes every event so the later move and up events keep arriving.
    	return true;
    }
    
    /**
     * Must be called before surfaceCreated and saveGrid, which both read these preferences.
     */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }
    
    /**
     * When true, the grid is never mirrored on load or on save.
     */
    public void setLocalDevice(boolean localDevice) {
    	this.localDevice = localDevice;
    }
    
    public final class DrawThread extends Thread {
        public final Paint fillPaint = new Paint();
        public final Paint clearPaint = new Paint();
        DrawThread() {
        }

        @Override
        public final void run() {

            fillPaint.setColor(Color.WHITE);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The loop runs until surfaceDestroyed clears initialized; while dragging is false it
            // changes and draws nothing.
            while (initialized) {
                if (dragging) {
                    for (int i = 0; i < 10; i++) {
                        for (int j = 0; j < 6; j++) {
                            if (touchX > (width / 10 * i) && touchX < (width / 10) + (width / 10 * i) && touchY > (height / 6 * j) && touchY < (height / 6) + (height / 6 * j)) {
                                if (touchMode == 1) {
                                    motionGrid[i][j] = true;
                                } else {
                                    motionGrid[i][j] = false;
                                }
                            }
                        }
                    }
                    // The canvas is locked, drawn by drawCells then drawGridLines, and posted in
                    // that order so cells never cover the lines.
                    canvas = holder.lockCanvas();
                    drawCells();
                    drawGridLines();
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
    
    /**
     * Draws nine vertical lines at multiples of width / 10F and horizontal lines at multiples of
     * height / 6F, using float division unlike the touch tests.
     */
    public final void drawGridLines() {
        if (running) {
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            // Vertical lines
            for (int i = 1; i < 10; i++) {
                canvas.drawLine((width / 10F) * i, 0, (width / 10F) * i, height, paint);
                for (int j = 1; j < 6; j++) {
                    canvas.drawLine(0, (height / 6F) * j, width, (height / 6F) * j, paint);
                }
            }
        }
    }

    /**
     * Every one of the 60 cells is repainted each time, selected ones white and the rest with
     * CLEAR so they turn transparent, so no separate clearing of the canvas is needed; with width
     * 1080 and height 600, cell (2, 1) covers (216, 100, 324, 200).
     */
    public final void drawCells() {
        if (running) {
            RectF rectangle;
            float left;
            float top;
            Paint productPaint = new Paint();
            productPaint.setColor(Color.WHITE);
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            productPaint.setColor(Color.WHITE);

            boolean[][] tempGrid;
            // tempGrid is the same array as motionGrid, not a copy.
            tempGrid = motionGrid;
            // Cells
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 6; j++) {
                    left = width / 10F * i;
                    top = height / 6F * j;

                    rectangle = new RectF();
                    rectangle.set(left, top, left + width / 10F, top + height / 6F);
                    if (tempGrid[i][j]) {
                        canvas.drawRect(rectangle, productPaint);
                    } else {
                        canvas.drawRect(rectangle, clearPaint);
                    }
                }
            }
        }
    }

    /**
     * running is set on every creation, but loading and starting a thread happen only when
     * initialized is false, which surfaceDestroyed restores, so a recreated surface reloads the
     * grid and starts a new thread.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    	running = true;
    	
    	if (!initialized) {
	    	initialized = true;

            // For a remote front-facing camera the loaded grid is mirrored before editing, and
            // saveGrid mirrors it again in the same case before storing.
            boolean frontFacingCamera = PelvilorUtils.getPreferenceBoolean(preferences, "FrontFacingCamera");
    		if (!localDevice && frontFacingCamera) {
                motionGrid = MaskStore.loadGrid(preferences);
                motionGrid = MaskStore.mirror(motionGrid);
	    	} else {
                motionGrid = MaskStore.loadGrid(preferences);
	    	}
    		drawThread = new DrawThread();
	        drawThread.start();
    	}
    }

    public final void saveGrid() {
        boolean[][] tempGrid = new boolean[10][6];
        boolean frontFacingCamera = PelvilorUtils.getPreferenceBoolean(preferences, "FrontFacingCamera");
        if (!localDevice && frontFacingCamera) {
            tempGrid = MaskStore.mirror(motionGrid);
        } else {
            tempGrid = motionGrid;
        }

        SharedPreferences preferences = this.preferences;
        JSONArray json = new JSONArray();
        boolean isFrontFacing = false;

        // The key is motionGridFront or motionGridBack by the FrontFacingCamera preference, and is
        // motionGridBack when that preference is absent.
        if (preferences.contains("FrontFacingCamera")) {
        	isFrontFacing = PelvilorUtils.getPreferenceBoolean(preferences, "FrontFacingCamera");
        }

        int columns = tempGrid.length;
        int rows = tempGrid[0].length;

		// Selected cells are stored by id, counted from 1 row by row
		int id = 1;
		// The id equals j * columns + i + 1, so column 2, row 1 in a 10-column grid is stored as
		// 13.
		for (int j=0; j<rows; j++) {
			for (int i=0; i<columns; i++) {
				boolean val = tempGrid[i][j];
				if (val) {
					json.put(id);
				}
				id++;
				}
			}

		SharedPreferences.Editor edit = preferences.edit();

		if (isFrontFacing) {
			edit.putString("motionGridFront", json.toString());
		} else {
			edit.putString("motionGridBack", json.toString());
		}

		// commit() writes synchronously on the calling thread and returns whether the write
		// succeeded, which is ignored here.
		edit.commit();
    }

  @Override
  public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	  
  	// Clearing initialized first ends DrawThread's loop, and running false stops drawing before
  	// the grid is saved.
  	initialized = false;
  	running = false;
     drawThread.interrupt(); 
     
     saveGrid();
     
  }

  /**
   * Stores the canvas size into width and height, which both the touch tests and the drawing use.
   */
  public final void redraw() {
      if (running) {
          canvas = holder.lockCanvas();
          height = canvas.getHeight();
          width = canvas.getWidth();
          drawCells();
          drawGridLines();
          holder.unlockCanvasAndPost(canvas);
      }
	} // End redraw();

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int newWidth, int newHeight) {
		// The size passed in is ignored; redraw() reads the size from the locked canvas instead.
		redraw();
	}
}
