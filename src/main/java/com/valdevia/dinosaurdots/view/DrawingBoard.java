/*
 * Shows a connect-the-dots puzzle. onSizeChanged loads dot coordinates from a JSON asset picked by
 * Constants.CATEGORY_POSITION, scales them to the view size and seeds points with the first dot.
 * onTouchEvent keeps the last entry of points on the finger and snaps to the next dot when that
 * entry comes within 50px of it. onDraw colours the dots by progress, strokes the traced path in
 * green, closes it once every dot is reached and then calls the listener, so setListener has to be
 * called before the last dot is reached.
 */
package com.valdevia.dinosaurdots.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valdevia.dinosaurdots.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawingBoard extends View {

    private final String TAG = getClass().getSimpleName();
    /**
     * True from ACTION_DOWN until ACTION_UP; onDraw checks it to decide whether the trailing
     * finger segment is drawn.
     */
    private boolean isDrawing;
    Paint paint = new Paint();
    /**
     * Scaled dot positions in the order the JSON keys are iterated; rebuilt on every size change.
     */
    private ArrayList<PointF> dots = new ArrayList<>();
    /**
     * The traced path: it starts with the first dot, then holds snapped dots and finger positions,
     * and its last entry is the live finger point while tracing.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    private PointF startPoint, endPoint;
    /**
     * Count of dots already reached, which is also the index of the next dot to hit.
     */
    private int dotNum = 0;
    public Canvas mCanvas;
    /**
     * Set in onDraw once a path index reaches dotNum; nothing in this class sets it back to false.
     */
    private boolean isExtraDot;
    private Context context;
    private onLastPointListener onLastPointListener;

    public DrawingBoard(Context context) {
        super(context);
        init(context);
    }

    public DrawingBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawingBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DrawingBoard(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCanvas = canvas;
        Path path = new Path();
        paint.setStyle(Paint.Style.FILL);

       //For Draw Dots
        for (int i = 1; i <= dots.size(); i++) {
            PointF point = dots.get(i - 1);
            if (i <= dotNum) {
                paint.setColor(Color.RED);
                mCanvas.drawCircle(point.x, point.y, 20, paint);
            } else if (i == dotNum + 1) {
                paint.setColor(Color.rgb(255, 140, 0));
                mCanvas.drawCircle(point.x, point.y, 20, paint);
            } else {
                paint.setColor(Color.BLUE);
                mCanvas.drawCircle(point.x, point.y, 20, paint);
            }
        }

        //Draw Dots with Line
        boolean isFirst = true;
        // Indices below dotNum are drawn at dots.get(i) instead of the stored point, so those
        // vertices sit exactly on dot centres.
        for (int i = 0; i < points.size(); i++) {
            PointF point;
            if (i < dotNum) {
                point = dots.get(i);
            } else {
                isExtraDot = true;
                point = points.get(i);
            }
            if (isFirst) {
                path.moveTo(point.x, point.y);
                isFirst = false;
            } else if (!isDrawing) {
                // After the finger lifts, the last tracked point is skipped, so the loose segment
                // to the finger's final position is no longer drawn.
                if (isExtraDot) {
                    if (i != points.size() - 1)
                        path.lineTo(point.x, point.y);
                } else
                    path.lineTo(point.x, point.y);
            } else
                path.lineTo(point.x, point.y);
        }

        //Close the path back to the first dot once all dots are reached
        if (dotNum == dots.size()) {
            // points.get(0) is the first dot, so this joins the last dot back to the start.
            path.lineTo(points.get(0).x, points.get(0).y);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        mCanvas.drawPath(path, paint);

        // The listener fires on every redraw after completion, not just once.
        if (dotNum == dots.size())
            onLastPointListener.onLastDot();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPoint = new PointF(event.getX(), event.getY());
                endPoint = new PointF();
                isDrawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrawing) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                isDrawing = false;
                invalidate();
                break;
        }

        // Track the finger until all dots are done
        if (event.getAction() != MotionEvent.ACTION_UP && dotNum != dots.size()) {
            isDrawing = true;
            PointF point = new PointF(event.getX(), event.getY());

            boolean isRightPointFound = false;
            try {
                // Measures the previous tracked point, before it is replaced, against the next
                // dot; for example, a dot at (100,100) and a point at (130,140) give
                // sqrt(900+1600)=50, which is not below 50, so there is no snap.
                double distance1 = Math.sqrt(Math.pow(dots.get(dotNum).x - points.get(points.size() - 1).x, 2) +
                        Math.pow(dots.get(dotNum).y - points.get(points.size() - 1).y, 2));
                if (distance1 < 50)
                    isRightPointFound = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isRightPointFound) {
                // Without a snap, the finger point replaces the last entry, so points grows only
                // when a dot is reached.
                points.remove(points.size() - 1);
                points.add(point);
            } else {
                // On a snap, the dot is appended after the last finger point, so the finger point
                // stays in the path and the next event compares against the dot.
                points.add(dots.get(dotNum));
                dotNum++;
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged: " + w + "_" + h + "_" + oldw + "__" + oldh);
        // Each size change reloads and rescales the dots, which also resets any progress.
        getDetailfromJson(w,h);
    }

    private void init(Context context) {
        this.context = context;
        mCanvas = new Canvas();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Forces software rendering on KITKAT and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    //Loads the dot coordinates from the JSON asset and scales them to the view size
    private void getDetailfromJson(int width,int height) {
        points.clear();
        dots.clear();
        // Clearing both lists and dotNum restarts the puzzle from the first dot.
        dotNum = 0;
        try {
            JSONObject object = new JSONObject(loadJSONFromAsset());
            JSONArray size=object.getJSONArray("file_size");
            int fileWidth=size.getInt(0);
            int fileHeight=size.getInt(1);
            // Maps file coordinates to view pixels per axis; a 500x500 file shown in a 1000x800
            // view scales x by 2 and y by 1.6.
            float multiplier_widith=(float) width/fileWidth;
            float multiplier_height=(float) height/fileHeight;
            Log.d(TAG,"getJson:::: "+width+"___\n"+height+"===\n"+fileWidth+"::::\n"+fileHeight);
            Log.d(TAG, "MULTIPLIER: __" + multiplier_widith+multiplier_height);
            JSONObject coordinates_obj = object.getJSONObject("dots");
            Iterator<String> keylist = coordinates_obj.keys();
            boolean initPoint=true;
            while (keylist.hasNext()) {
                // Each key maps to an [x, y] array; the key names themselves are not used.
                JSONArray coordinates_arr = coordinates_obj.getJSONArray(keylist.next());
                Log.d(TAG, "getDetailfromJson: " + coordinates_arr.get(0) + "___" + coordinates_arr.get(1));
                PointF pointF = new PointF(coordinates_arr.getInt(0) * multiplier_widith, coordinates_arr.getInt(1) * multiplier_height);
                Log.d(TAG, "getDetailfromJson: " + pointF.toString());
                dots.add(pointF);
                // Only the first dot seeds points, giving the path its starting vertex and the
                // touch logic something to measure against.
                if(initPoint){
                    points.add(pointF);
                    initPoint=false;
                }
            }
            invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String loadJSONFromAsset() {
        String json;
        // The asset is named from the category index plus one; position 0 loads "i1.json".
        String name = "i" + (Constants.CATEGORY_POSITION + 1) + ".json";
        try {
            InputStream is = context.getAssets().open(name);
            // The whole asset is read in one call, using available() as its length.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Callback for a finished puzzle, called from onDraw once every dot has been joined.
     */
    public interface onLastPointListener{
        void onLastDot();
    }

    public void setListener(onLastPointListener listener){
        this.onLastPointListener=listener;
    }

}
