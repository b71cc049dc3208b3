/*
 * Lays out and draws eight compass spokes along an arc whose top point is the current heading.
 * setCurrentHeading limits the input and calls layoutSpokes. That method picks the 7.5 degree
 * marks to show, chooses a labelled or plain bitmap for each, places it on a circle and requests a
 * redraw. onDraw then turns each bitmap about its own centre. The constructor fills the angle
 * table and spoke array before any layout can use them.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.support.AppUtils;

/**
 * Draws the compass spokes, rotated to match the current heading.
 */
public class CompassView extends View {

    /**
     * Height of the plain spoke minus a labelled spoke. It is added to the y of each labelled
     * spoke so that both kinds end at the same bottom edge before rotation.
     */
    int spokeOffset;
    /**
     * Indexes 0 to 7 are the labelled spokes, from north clockwise in 45 degree steps; 8 is the
     * plain spoke.
     */
    private final Bitmap[] spokeBitmaps;
    float heading;
    com.pellefen.vstemystery.model.map.AngleDifference model;
    Spoke[] spokes;
    Paint paint;
    Matrix matrix;
    float[] spokeAngles;

    public CompassView(final Context context) {
        super(context);
        this.spokeOffset = 0;
        this.spokeBitmaps = new Bitmap[] {
        		BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_north),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_ne),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_east),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_se),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_south),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_sw),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_west),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_nw),
                BitmapFactory.decodeResource(CompassView.this.getResources(),
                        R.drawable.compass_spoke_regular) };
        this.heading = 0.0f;
        this.model = new com.pellefen.vstemystery.model.map.AngleDifference();
        this.spokeAngles = new float[48];
        this.initAngles();
        this.spokes = new Spoke[8];
        this.createSpokes();
        this.spokeOffset = spokeBitmaps[8].getHeight() - spokeBitmaps[0].getHeight();
        this.matrix = new Matrix();
        this.paint = new Paint();
        // 192 of 255, so the spokes are about three quarters opaque.
        this.paint.setAlpha(192);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        for (final Spoke spoke : this.spokes) {
            this.matrix.reset();
            this.matrix.postTranslate(spoke.position.x, spoke.position.y);
            // The pivot is the bitmap centre in post-translate coordinates, so each spoke turns in
            // place to face along the radius.
            this.matrix.postRotate(spoke.heading,
                    spoke.position.x + this.spokeBitmaps[spoke.bitmapIndex].getWidth() / 2,
                    spoke.position.y + this.spokeBitmaps[spoke.bitmapIndex].getHeight() / 2);
            canvas.drawBitmap(this.spokeBitmaps[spoke.bitmapIndex], this.matrix, this.paint);
        }
    }

    private void createSpokes() {
        int spoke = 0;
        while (spoke < 8) {
            this.spokes[spoke] = new Spoke(this);
            ++spoke;
        }
    }

    private void initAngles() {
        for (int i = 0; i < 48; ++i) {
            this.spokeAngles[i] = 7.5f * i;
        }
        // Entry 0 holds 360 rather than 0; after the wrap into -180..180 in layoutSpokes both give
        // the same spoke.
        this.spokeAngles[0] = 360.0f;
    }

    // Places the eight visible spokes, in 7.5 degree steps, around the given heading.
    public void layoutSpokes(final float angle) {
        float angleLess = angle - UiLayout.labelSize;
        if (angleLess < 0.0f) {
            angleLess += 360.0f;
        }
        // Rounds up to the first mark at or after angleLess. For example, 20 gives ceil(2.67) = 3,
        // the 22.5 degree mark.
        int angleIndex = (int)Math.ceil(angleLess / 7.5f) % 48;
        for (int i = 0; i < 8; ++i) {
            // Every sixth mark is a multiple of 45 degrees and gets its labelled bitmap; mark 12
            // (90 degrees) uses bitmap 2.
            if (angleIndex % 6 == 0) {
                this.spokes[i].bitmapIndex = angleIndex / 6;
            }
            else {
                this.spokes[i].bitmapIndex = 8;
            }
            // Spoke angle relative to the view direction, wrapped into -180..180 so that placement
            // and rotation take the short way round.
            this.spokes[i].heading = this.spokeAngles[angleIndex] - angle;
            if (this.spokes[i].heading < -180.0f) {
                this.spokes[i].heading += 360.0f;
            }
            else if (this.spokes[i].heading > 180.0f) {
                this.spokes[i].heading -= 360.0f;
            }
            // arcAngle is pi/2 minus the heading, so heading 0 sits at the top of a circle of
            // radius wideWidth centred wideWidth below screenHeight/1.215. Heading 30 gives cos
            // 0.5, which is half a radius to the right, and a drop of about 0.13 radius.
            final double arcAngle = -1.0 * (AppUtils.degreesToRadians(this.spokes[i].heading) - Math.PI / 2);
            this.spokes[i].position.x = (int)(UiLayout.screenWidth / 2 + UiLayout.wideWidth * Math.cos(arcAngle)) - spokeBitmaps[this.spokes[i].bitmapIndex].getWidth() / 2;
            final int arcDrop = (int)(UiLayout.wideWidth - UiLayout.wideWidth * Math.sin(arcAngle));
            this.spokes[i].position.y = (int)(UiLayout.screenHeight / 1.215 + arcDrop);
            if (this.spokes[i].bitmapIndex != 8) {
                this.spokes[i].position.y += this.spokeOffset;
            }
            ++angleIndex;
            angleIndex %= 48;
        }
        invalidate();
    }

    public void setCurrentHeading(final float deg) {
        // Only (-90, 270] is kept. For example, -45 stays, while 300 or -90 becomes 0.
        if (deg <= 270.0 && deg > -90.0) {
            this.heading = deg;
        }
        else {
            this.heading = 0.0f;
        }
        this.layoutSpokes(this.heading);
    }
    
}
