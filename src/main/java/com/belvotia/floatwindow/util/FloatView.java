/*
 * Shows a draggable floating button in a PopupWindow over an Activity, with all state in static
 * fields. showFloatView inflates the layout, wires the touch and click listeners, then shows the
 * popup at mPointX/mPointY. The touch listener moves the popup while dragging and snaps it to the
 * left or right edge on release. A click after a release with no drag opens a MyDialog.
 * destoryFloatView dismisses the popup, and the saved position can be reused later through
 * useLastPoint.
 */
package com.belvotia.floatwindow.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvotia.util.ChangeAccountListener;
import com.belvotia.util.Util;

public class FloatView {
	
	static WindowManager mWindowManager;

	static LinearLayout mFloatLayout;

	static ImageButton mFloatView;

	static int mPointX;

	static int mPointY;
	
	/**
	 * Set by a drag; onClick clears it, so the click that ends a drag does not open the dialog.
	 */
	static boolean mIsMove;
	
	/**
	 * True only after ACTION_UP, so the dialog opens only for a finished touch.
	 */
	static boolean mIsUp;
	
	public static Activity mActivity;
	
	public static int mScreenW;
	
	public static int mScreenH;
	
	static PopupWindow popup = null;
	
	public static boolean mIsExistsSubView = false;

	public static ChangeAccountListener changeAccountListener = null;
	public static KeyBackListener keyBackListener = null;
	private static final String TAG = "FloatView";

	public static void showFloatView(Activity pContext, final int pointX , final int pointY , boolean useLastPoint) {
		// Returns early while the popup is showing, so repeated calls don't stack a second popup.
		if (popup != null && popup.isShowing()) {
			return;
		}
		mActivity = pContext;
		final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager)  mActivity.getSystemService(Context.WINDOW_SERVICE); 
		mScreenW = mWindowManager.getDefaultDisplay().getWidth();
		if (!useLastPoint){  //使用默认的悬浮点坐标
			mPointX = pointX;
			mPointY = pointY;
		} else { //使用最后的悬浮点坐标
			// Snaps the saved x to the nearer edge and keeps mPointY: on a 1080-wide screen, x=540
			// goes to 0 and x=541 goes to 1080.
			if ( (mScreenW / 2) >= mPointX ){
				mPointX = 0;
			}else{
				mPointX = mScreenW;
			}//if end
		}//if end
			
		LayoutInflater inflater = LayoutInflater.from(mActivity);
        mFloatLayout = (LinearLayout) inflater.inflate(Util.getResID(mActivity, "float_window_float_layout", "layout"), null);
        mFloatView = (ImageButton)mFloatLayout.findViewById(Util.getResID(mActivity, "float_window_float_id", "id"));
        OnTouchListener _Listener = new OnTouchListener() {

        	@Override
            public boolean onTouch(View v, MotionEvent event) {
        			Rect _rect = new Rect();
        			v.getDrawingRect(_rect);
        			// A move counts only after the finger leaves the button's own drawing rect, so
        			// jitter inside the button does not drag it.
        			boolean isContains = _rect.contains((int)event.getX(),(int)event.getY());
        			if ( (MotionEvent.ACTION_MOVE == event.getAction()) && (!isContains) ) {
        				// Centres the button under the finger in screen coordinates, and lifts y a
        				// further 25 pixels.
        				wmParams.x = mPointX = ( (int)event.getRawX() - v.getMeasuredWidth() / 2 );
        				wmParams.y = mPointY = ( (int)event.getRawY() - ( v.getMeasuredHeight() / 2 ) ) - 25;
        				popup.update(mPointX, mPointY, -1, -1);
        				mIsMove = true;
        				mIsUp = false;
        			} else if ( MotionEvent.ACTION_UP == event.getAction() ){ // 抬起
        				// Uses the same half-width test as showFloatView to pick the nearer side
        				// edge.
        				if ( mScreenW / 2 >= wmParams.x  ){
        					wmParams.x = mPointX = 0;
        				}else{
        					wmParams.x = mPointX = mScreenW;
        				}//if end
        				popup.update(mPointX, mPointY, -1, -1);	
        				mIsUp = true;
        				// Returning false lets the click listener run after the release.
        				return false; // 相应 onClick
        			}else { // 按下
        				mIsUp = false;
        				return false; // 相应 onClick
        			}//if end
        		// Only moves outside the rect reach this line, and returning true consumes them.
        		return true; // 拖拽时不相应 onClick
            }//onTouch end
        };//OnTouchListener end
        
        mFloatView.setOnTouchListener(_Listener);

        mFloatView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the dialog only for a completed tap without a drag; otherwise resets
				// mIsMove for the next tap.
				if (mIsUp && !mIsMove){
						MyDialog dialog = new MyDialog(mActivity, Util.getResID(mActivity, "Float_Window_Theme_NoTitle_myinfo", "style"));
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						if(keyBackListener != null){
							dialog.addCallBack(keyBackListener);
						}//if end
						dialog.show();						
				}else{
					mIsMove = false;
				}
			}//onClick end
		});//setOnClickListener end
        
		popup = new PopupWindow(mFloatLayout, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		// The popup never takes focus but still receives touches.
		popup.setFocusable(false);
		popup.setTouchable(true);
		popup.setOutsideTouchable(false);
		// Anchors at the top-left corner, so mPointX and mPointY are used as absolute screen
		// offsets.
		popup.showAtLocation(mFloatView, Gravity.LEFT | Gravity.TOP, mPointX, mPointY);
		popup.update();
	}

	public static void destoryFloatView(Context pContext){
		// Only dismisses the popup; the static position fields keep their values for a later
		// useLastPoint call.
		if ((mFloatLayout != null) && (popup != null) && popup.isShowing()){
			popup.dismiss();
		}
	}
	
	/**
	 * Handed to MyDialog through addCallBack, but only when it is non-null.
	 */
	public interface KeyBackListener {
		public void onClickBack(boolean isBack);
	}
}
