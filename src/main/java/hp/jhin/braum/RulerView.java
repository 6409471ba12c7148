/*
 * Draws a bubble level as a custom view: a round bull's-eye with a ball for two-axis tilt, plus a
 * horizontal and a vertical capsule track with their own balls. setTilt stores the latest angles
 * unless a press is holding them. onDraw computes geometry once, until reduceBarHeight asks again,
 * then picks single-axis mode from the angles and paints tracks, readouts in the unit chosen by
 * SmartLevel.tiltUnit, balls and labels. onTouch freezes the readings while pressed, and a long
 * click stores the current angles as new zero offsets through SmartLevel, whose static fields
 * every draw reads.
 */
package hp.jhin.braum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import jhin.braum.R;

public final class RulerView extends View implements View.OnTouchListener, View.OnLongClickListener {
	private Context context;
	private RectF rect;
	private Path verticalTrackPath, horizontalTrackPath;
	private Bitmap zeroBitmap, arrowBitmap;
	/**
	 * Index 0 and 1 are the bull's-eye ball when it is within 1 degree on both axes and when it is
	 * not. Index 2 and 3 are the same pair for the track balls, chosen per axis in getBallBitmap.
	 */
	private Bitmap[] ballBitmaps = { null, null, null, null };
	private LevelListener listener;
	/**
	 * A barHeight of 0 means not yet known, and the layout pass then fetches the status bar
	 * height. ballWidth comes from the first ball bitmap, and all track geometry is sized from it.
	 */
	private int ballWidth, barHeight = 0;
	private Paint paint;
	private float angleX = 0, angleY = 0, centerX, centerY, radius, dpi, pxPerMm,
	margin, bottomInset, scale = 1;
	/**
	 * needsLayout makes the next onDraw recompute geometry. landscape starts true, so setTilt maps
	 * axes the landscape way until the first layout. holding, set by onTouch, makes setTilt ignore
	 * new readings.
	 */
	private boolean xAxisLevel = false, yAxisLevel = false, needsLayout = true,
	landscape = true, holding = false; 
	/**
	 * Drawing uses longSide as the x extent and shortSide as the y extent. In the portrait branch
	 * of onDraw, longSide takes the smaller canvas side.
	 */
	private int longSide, shortSide;

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		verticalTrackPath = new Path();
		horizontalTrackPath = new Path();
		rect = new RectF();
		// 25.4 mm per inch, so ydpi 320 gives about 12.6 px/mm. onDraw replaces this when
		// SmartLevel.deviceWidth > 1.
		pxPerMm = getContext().getResources().getDisplayMetrics().ydpi / 25.4f;
		// dpi is read only by the scale choice in onDraw, where 160 or below on a 1280 px long
		// side can pick the larger scale.
		dpi = getContext().getResources().getDisplayMetrics().densityDpi;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		zeroBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.circle_zero);

		ballBitmaps[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ball_center0);
		ballBitmaps[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ball_center1);
		ballBitmaps[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ball_side0);
		ballBitmaps[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ball_side1);
		arrowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ball_arrow);
		// All four ball bitmaps are taken to share this width, and tracks, ticks and ball offsets
		// use it.
		ballWidth = ballBitmaps[0].getWidth();

		// The view listens to its own touches and long clicks; onTouch decides which presses reach
		// long-click detection.
		setOnTouchListener(this);
		setOnLongClickListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Returns ball 0 (bull's-eye), 1 (vertical track, follows angleY) or 2 (horizontal track,
	 * follows angleX), using the level variant when the relevant angle is strictly within plus or
	 * minus 1 degree. It plays the sound on every call while level, so setListener must have been
	 * called first. Any other index returns null.
	 */
	private Bitmap getBallBitmap(int index) {
		Bitmap bitmap = null;

		switch (index) {
		case 0:
			if (angleY < 1 && angleY > -1 && angleX < 1 && angleX > -1) {
				// The bull's-eye sounds only outside both single-axis modes, and each track ball
				// only in its own mode, so each level state has one sound source.
				if (SmartLevel.soundOn && !yAxisLevel && !xAxisLevel)
					listener.playSound();
				bitmap = ballBitmaps[0];
			} else
				bitmap = ballBitmaps[1];
			
			break;
		case 1:
			if (angleY < 1 && angleY > -1) {
				if (SmartLevel.soundOn && yAxisLevel)
					listener.playSound();
				
				bitmap = ballBitmaps[2];
			} else
				bitmap = ballBitmaps[3];

			break;
		case 2:
			if (angleX < 1 && angleX > -1) {
				if (SmartLevel.soundOn && xAxisLevel)
					listener.playSound();
				
				bitmap = ballBitmaps[2];
			} else
				bitmap = ballBitmaps[3];

			break;

		}

		return bitmap;
	}

	/**
	 * The unit suffix is added in every unit except tiltUnit 3, the rise-over-12 form.
	 */
	private static String formatAngle(float angle) {
		return formatAngle(angle, SmartLevel.tiltUnit != 3);
	}

	/**
	 * tiltUnit 0 gives degrees, 1 a whole percent, 2 radians, and any other value the rise over a
	 * 12 run in eighths.
	 */
	private static String formatAngle(float angle, boolean withUnit) {
		String angleText = "";

		if (SmartLevel.tiltUnit == 0)
			angleText = ViewUtils.degreeFormat.format(angle)
					+ (withUnit ? "˚" : "");
		else if (SmartLevel.tiltUnit == 1) {
			// tan times 1000 is rounded, divided by 10 and cast, so the percent is truncated
			// toward zero: 5 degrees gives 0.0875, 87.49, 87, 8.7, then 8.
			int pct = (int) (Math.round(Math
					.tan(Math.toRadians(angle)) * 1000.0) / 10.0);

			// Above 1000 percent, steeper than about 84.3 degrees, the text becomes the infinity
			// sign.
			angleText = (pct >= -1000 && pct <= 1000) ? pct + (withUnit ? " %" : "")
					: "∞";
		} else if (SmartLevel.tiltUnit == 2)
			angleText = ViewUtils.radianFormat.format(Math.toRadians(angle)) + (withUnit ? " rad" : "");
		else {
			
			// Rise in inches over a 12 inch run. The sign is dropped below, so plus and minus
			// tilts read the same; 10 degrees gives 12 times 0.1763, which is 2.116, shown as 2⅛.
			float inch = (float) (12 * Math.tan(Math.toRadians(angle)));
			
			// Infinity
			if ((angle < -89 && angle > -91) || (angle > 89 && angle < 91)) {
				angleText = "∞";
			} else {
				
				float fraction = 0;
				String display = "";
				
				display = Math.abs(inch) <= 0 ? "0" : Integer.toString((int) Math.abs(inch));
				fraction = Math.abs(inch) - (int) Math.abs(inch);
				
				// Bands centred on each eighth round the fraction to the nearest eighth. At or
				// below 0.0625 nothing is appended, and at 0.9375 or more the whole number goes
				// up, so 3.95 shows as 4.
				if(fraction > .0625f && fraction <= .1875f) {
					display += "⅛";
				}
				else if(fraction > .1875f && fraction <= .3125f) {
					display += "¼";
				}
				else if(fraction > .3125f && fraction <= .4375f) {
					display += "⅜";
				}
				else if(fraction > .4375f && fraction <= .5625f) {
					display += "½";
				}
				else if(fraction > .5625f && fraction <= .6875f) {
					display += "⅝";
				}
				else if(fraction > .6875f && fraction <= .8125f) {
					display += "¾";
				}
				else if(fraction > .8125f && fraction <= .9375f) {
					display += "⅞";
				}
				else if(fraction >= .9375f) {
					display = Integer.toString((int) Math.abs(inch) + 1);
				}
				
				angleText = display
						+ (withUnit ? "/12\"" : "");
			}
		}

		return angleText;
	}

	/**
	 * Integer division, so 75 becomes 25. At 2 or less it reaches 0, and the next layout reloads
	 * the full status bar height; needsLayout makes that layout run on the posted redraw.
	 */
	protected final void reduceBarHeight() {
		barHeight = barHeight / 3;
		needsLayout = true;
		postInvalidate();
	}

	/**
	 * Angles are in degrees, as formatAngle converts them with toRadians. Nothing is redrawn here,
	 * and the orientation test uses the landscape value from the last layout.
	 */
	protected final void setTilt(float x, float y) {
		if (!holding) {
			// Here the axes are swapped and x is negated into angleY, as 0 - x so that a level 0
			// does not show as -0. onLongClick undoes that negation by subtracting angleY.
			if (SmartLevel.isSensor30 || !landscape) {
				angleX = y;
				angleY = 0 - x;
			} else {
				angleX = x;
				angleY = y;
			}
		}
	}

	protected final void setListener(LevelListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		// Geometry depends on canvas size and SmartLevel settings. It is computed on the first
		// draw and again only after reduceBarHeight sets needsLayout.
		if (needsLayout) {
			// Portrait unless deviceWidth exceeds 170, or, with isSensor30, exceeds 150 or is
			// negative: 160 is portrait normally but landscape with isSensor30.
			boolean portrait = !(SmartLevel.deviceWidth > 170.0f || (SmartLevel.isSensor30 && (SmartLevel.deviceWidth > 150.0f || SmartLevel.deviceWidth < 0)));
			int barWidth;
			
			// Determine orientation
			if (portrait) {
				longSide = Math.min(canvas.getWidth(), canvas.getHeight());
				shortSide = Math.max(canvas.getWidth(), canvas.getHeight());
				landscape = false;
			} else {
				longSide = Math.max(canvas.getWidth(), canvas.getHeight());
				shortSide = Math.min(canvas.getWidth(), canvas.getHeight());
				landscape = true;
			}
			
			barWidth = ViewUtils.getSystemBarInset(context, landscape);
			// Fix layout for old versions
			shortSide = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? shortSide
					- barWidth : shortSide;

			// pxPerMm becomes the larger side in pixels, plus the bar inset in portrait, over
			// deviceWidth: 1280 over 160 gives 8. A deviceWidth of 1 or less keeps the
			// density-based value.
			if (SmartLevel.deviceWidth > 1)
				pxPerMm = (Math.max(longSide, shortSide) + (landscape ? 0 : barWidth)) / SmartLevel.deviceWidth;

			barHeight = barHeight == 0 ? ViewUtils
					.getStatusBarHeight(context) : barHeight;
			// Scale 1.7 goes to widths above 170, and with isSensor30 to widths above 150 or to
			// unknown widths on screens of 1280 px or more at 160 dpi or less. One model gets 1.5,
			// and every other case keeps the current scale, initially 1.
			scale = (SmartLevel.deviceWidth > 170.0f || (SmartLevel.isSensor30 && (SmartLevel.deviceWidth > 150.0f || (SmartLevel.deviceWidth <= 0 && longSide >= 1280 && dpi <= 160)))) ? 1.7f
					: Build.MODEL.equals("Nexus 7") ? 1.5f : scale;

			// margin is 3 mm times scale: 8 px/mm gives 24 px at scale 1.
			margin = 3 * pxPerMm * scale;
			bottomInset = barHeight;

			if (landscape) {// Landscape
				// The circle fills the height left under the horizontal track. shortSide 800,
				// inset 50, ball 60 and margin 24 give radius (800-50-60-72)/2 = 309 and centerY
				// 60+48+309 = 417.
				radius = (shortSide - bottomInset - ballWidth - (margin * 3)) / 2;
				centerX = longSide / 2;
				centerY = (ballWidth + margin * 2) + radius;
			} else {// Portrait
				// In portrait the radius comes from longSide, and the vertical track sits at
				// margin instead of margin*2.
				radius = (longSide - ballWidth - (margin * 3)) / 2;
				centerX = (ballWidth + margin * 2) + radius;
				centerY = (margin * 1.5f) + ((shortSide - bottomInset)/ 2);
			}
			
			// Make Horizontal Line Metric
			horizontalTrackPath.reset();
			// The horizontal track is a capsule of height ballWidth at the top margin, spanning
			// the circle's diameter. The 1 px offsets widen it slightly at each end.
			rect.set(centerX - radius - 1, margin, centerX - radius + ballWidth - 1, 
					margin + ballWidth);
			horizontalTrackPath.addArc(rect, 90, 180);
			horizontalTrackPath.lineTo(centerX + radius - (ballWidth / 2) + 1, margin);
			rect.set(centerX + radius - ballWidth + 1, margin,
					centerX + radius + 1, margin + ballWidth);
			horizontalTrackPath.addArc(rect, 270, 180);
			horizontalTrackPath.lineTo(centerX - radius + (ballWidth / 2) - 1, margin + ballWidth);

			// Make Vertical Line Metric
			verticalTrackPath.reset();
			// The vertical track is the same capsule turned upright, spanning the circle's height
			// beside it.
			if (landscape) {
				
				rect.set(margin * 2 - 1, centerY - radius,
						margin * 2 + ballWidth + 1, centerY - radius + ballWidth);
				verticalTrackPath.addArc(rect, 180, 180);
				verticalTrackPath.lineTo(margin * 2 + ballWidth + 1, centerY + radius - (ballWidth / 2));
				rect.set(margin * 2 - 1, centerY + radius - ballWidth,
						margin * 2 + ballWidth + 1, centerY + radius);
				verticalTrackPath.addArc(rect, 0, 180);
				verticalTrackPath.lineTo(margin * 2 - 1, centerY - radius + (ballWidth / 2));
			} else {
				
				rect.set(margin - 1, centerY - radius,
						margin + ballWidth + 1, centerY - radius + ballWidth);
				verticalTrackPath.addArc(rect, 180, 180);
				verticalTrackPath.lineTo(margin + ballWidth + 1, centerY + radius - (ballWidth / 2));
				rect.set(margin - 1, centerY + radius - ballWidth,
						margin + ballWidth + 1, centerY + radius);
				verticalTrackPath.addArc(rect, 0, 180);
				verticalTrackPath.lineTo(margin - 1, centerY - radius + (ballWidth / 2));
			}
			
			paint.setStyle(Paint.Style.FILL);
			needsLayout = false;
		}

		// Switch to single-axis mode when the device stands on an edge
		if (!(Math.abs(-angleX - 90) >= 15 &&
				Math.abs(-angleX - 90) <= 50)) {

			if (Math.abs(-angleX - 90) < 15)
				yAxisLevel = true;
			else
				yAxisLevel = false;
		}

		if (!(angleY <= 75 && angleY >= 40))
			if (angleY > 75)
				xAxisLevel = true;
			else
				xAxisLevel = false;

		canvas.drawColor(SmartLevel.backColor);
		paint.setColor(SmartLevel.textColor);
		paint.setColor(Color.LTGRAY);
		canvas.drawPath(verticalTrackPath, paint);
		canvas.drawPath(horizontalTrackPath, paint);
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// Outlines get a heavier stroke when the long side is above 1280 px.
		paint.setStrokeWidth(longSide > 1280 ? 3 : 2);
		canvas.drawPath(verticalTrackPath, paint);
		canvas.drawPath(horizontalTrackPath, paint);
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setStrokeWidth(longSide > 1280 ? 2 : 1.5f);
		// Three inner rings. The smallest, of radius ballWidth/1.9, is slightly wider than the
		// ball, so a centred ball sits inside it.
		canvas.drawCircle(centerX, centerY, 2.0f * radius / 3.0f + ballWidth / 6,
				paint);
		canvas.drawCircle(centerX, centerY, radius / 3.0f + ballWidth / 3, paint);
		canvas.drawCircle(centerX, centerY, ballWidth / 1.9f, paint);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine((landscape ? margin * 2 : margin) + ballWidth, centerY, 
				centerX + radius, centerY, paint);
		canvas.drawLine(centerX, margin + ballWidth,
				centerX, centerY + radius, paint);
		
		if(landscape) {
			
			// Tick pairs at 6 and 11 px beyond each end of a centred ball mark the level zone on
			// the vertical track. ballWidth/2 is integer division.
			canvas.drawLine(margin * 2, centerY - (ballWidth / 2) - 6,
					margin * 2 + ballWidth, centerY - (ballWidth / 2) - 6, paint);
			canvas.drawLine(margin * 2, centerY - (ballWidth / 2) - 11,
					margin * 2 + ballWidth, centerY - (ballWidth / 2) - 11, paint);
			canvas.drawLine(margin * 2, centerY + (ballWidth / 2) + 6,
					margin * 2 + ballWidth, centerY + (ballWidth / 2) + 6, paint);
			canvas.drawLine(margin * 2, centerY + (ballWidth / 2) + 11,
					margin * 2 + ballWidth, centerY + (ballWidth / 2) + 11, paint);
		}
		else {
			
			canvas.drawLine(margin, centerY - (ballWidth / 2) - 6,
					margin + ballWidth, centerY - (ballWidth / 2) - 6, paint);
			canvas.drawLine(margin, centerY - (ballWidth / 2) - 11,
					margin + ballWidth, centerY - (ballWidth / 2) - 11, paint);
			canvas.drawLine(margin, centerY + (ballWidth / 2) + 6,
					margin + ballWidth, centerY + (ballWidth / 2) + 6, paint);
			canvas.drawLine(margin, centerY + (ballWidth / 2) + 11,
					margin + ballWidth, centerY + (ballWidth / 2) + 11, paint);
		}
		
		// The same tick pairs on the horizontal track, around centerX.
		canvas.drawLine(centerX - (ballWidth / 2) - 6, margin,
				centerX - (ballWidth / 2) - 6, margin + ballWidth, paint);
		canvas.drawLine(centerX - (ballWidth / 2) - 11, margin,
				centerX - (ballWidth / 2) - 11, margin + ballWidth, paint);
		canvas.drawLine(centerX + (ballWidth / 2) + 6, margin,
				centerX + (ballWidth / 2) + 6, margin + ballWidth, paint);
		canvas.drawLine(centerX + (ballWidth / 2) + 11, margin,
				centerX + (ballWidth / 2) + 11, margin + ballWidth, paint);
		
		// Letters
		paint.setColor(SmartLevel.textColor);
		paint.setTextSize(4 * pxPerMm * scale);
		
		if(landscape) {
			
			canvas.drawText("X", centerX + radius + 1.5f * pxPerMm,
					centerY + paint.measureText("X") / 2.0f, paint);
			canvas.drawText("Y", centerX - paint.measureText("Y") / 2.0f,
					centerY + radius + (margin * 2) / 3.0f, paint);
		}
		else {
			
			canvas.drawText("X", centerX + radius - 1.5f * pxPerMm,
					centerY + paint.measureText("X") / 2.0f, paint);
			canvas.drawText("Y", centerX - paint.measureText("Y") / 2.0f,
					centerY + radius + paint.measureText("M")
					, paint);
		}
		
		// Folds angleX into -90..90 and stores it back in the field, so 120 becomes 60 and -150
		// becomes -30. angleY is not folded.
		angleX = (angleX < -90) ? -180 - angleX
				: (angleX > 90) ? 180 - angleX : angleX;
		paint.setTextSize(SmartLevel.textSize * pxPerMm * 3 / 5.0f * scale);
		// The ball centre moves radius*sin(angle) from the circle centre, right for positive
		// angleX and up for positive angleY, reaching the rim at 90 degrees. At 30 degrees it sits
		// half a radius out, and the track balls reuse these offsets along their own axis.
		float ballTop = (float) (centerY - ballWidth / 2 - radius
				* Math.sin(Math.toRadians(angleY)));
		float ballLeft = (float) (centerX - ballWidth / 2 + radius
				* Math.sin(Math.toRadians(angleX)));
		float measuredMaxWidth = paint.measureText("M");
		
		// In Y mode the text is rotated to run alongside the vertical track; in X mode it sits
		// under the horizontal track.
		if (yAxisLevel) {
			canvas.save();
			canvas.rotate(-90,
					margin + ballWidth + measuredMaxWidth / 2.0f,
					centerY - measuredMaxWidth / 2.0f);
			canvas.drawText("Y = " + formatAngle(angleY), margin
					+ ballWidth + pxPerMm, centerY, paint);
			canvas.restore();
			ballLeft = margin;
		} else if (xAxisLevel) {
			canvas.drawText("X = " + formatAngle(angleX), centerX + pxPerMm,
					margin + ballWidth + measuredMaxWidth, paint);
			ballTop = 0;
		} else {
			
			if (landscape) {
				canvas.drawText("X = " + formatAngle(angleX), centerX + radius, 
						centerY - radius + measuredMaxWidth,
						paint);
				canvas.drawText("Y = " + formatAngle(angleY), centerX + radius, 
						centerY - radius + measuredMaxWidth * 2 + pxPerMm,
						paint);
			}
			else {
				
				canvas.drawText("X = " + formatAngle(angleX), centerX - radius, 
						(margin + ballWidth + centerY - radius) / 2.0f - pxPerMm * 0.5f,
						paint);
				canvas.drawText("Y = " + formatAngle(angleY), centerX - radius, 
						(margin + ballWidth + centerY - radius) / 2.0f + pxPerMm * 0.5f + measuredMaxWidth,
						paint);
			}
			
			// The arrow appears only in the percent and rise-over-12 units, and not while both
			// angles are within 1 degree.
			if ((SmartLevel.tiltUnit == 1 || SmartLevel.tiltUnit == 3)
					&& !(angleY < 1 && angleY > -1 && angleX < 1 && angleX > -1)) {
				// Arrow pointing in the direction of the combined tilt
				float angle = (float) Math.sqrt(angleX * angleX + angleY * angleY);
				String angleText = formatAngle(angle, false);
				// atan gives the tilt direction from the x axis, and 90 or 270 minus it becomes a
				// clockwise rotation from straight up. For x 3 and y 4, val truncates to 53 and
				// the rotation is 37, up and to the right toward the ball. When angleX is 0, the
				// division gives infinity, so positive angleY points straight up.
				int val = (int) Math.toDegrees(Math.atan(angleY
						/ angleX));
				
				int angleVal = angleX >= 0 ? 90 - val : 270 - val;
				float rangeX, rangeY, arrowRadius;

				rangeX = (float) (radius
						* Math.sin(Math.toRadians(angleX)));
				rangeY = (float) (radius
						* Math.sin(Math.toRadians(angleY)));
				// The arrow sits just past the ball's edge: the ball's offset from the centre plus
				// half a ball.
				arrowRadius = (float) Math.sqrt(rangeX * rangeX + rangeY
						* rangeY)
				+ ballWidth / 2.0f;
				paint.setTextSize(3 * (SmartLevel.textSize * pxPerMm)
						/ 6.5f * scale);
				measuredMaxWidth = paint.measureText("M");

				canvas.save();
				canvas.rotate(angleVal, centerX, centerY);
				canvas.drawBitmap(arrowBitmap, centerX
						- arrowBitmap.getWidth() / 2, centerY
						- arrowRadius - arrowBitmap.getHeight(), paint);
				canvas.drawText(angleText + (SmartLevel.tiltUnit == 1 ? " %" : ""),
						centerX
						- paint.measureText(angleText) / 2.0f,
						centerY - arrowRadius
						- arrowBitmap.getHeight()
						/ 0.9f, paint);
				canvas.restore();
			}
		}

		if (!yAxisLevel && !xAxisLevel)
			canvas.drawBitmap(getBallBitmap(0), ballLeft,
					ballTop, paint);

		// The vertical track ball takes ballTop at a fixed x. It is hidden in X mode, and the
		// horizontal one in Y mode.
		if (!xAxisLevel)
			canvas.drawBitmap(getBallBitmap(1),
					landscape ? margin * 2 : margin, ballTop, paint);

		if (!yAxisLevel)
			canvas.drawBitmap(getBallBitmap(2), ballLeft, margin,
					paint);

		// Calibrate Text
		if (SmartLevel.calibrateText) {
			paint.setTextSize(1.6f * pxPerMm * scale);
			paint.setColor(Color.GRAY);
			// The zero icon sits in the bottom-right corner. onTouch tests presses against the
			// same box, extended down to the inset so the text below counts too.
			canvas.drawBitmap(zeroBitmap, longSide - margin / 2 - zeroBitmap.getWidth(), 
					shortSide - bottomInset - margin - zeroBitmap.getHeight(), paint);
			// If the text is wider than the icon plus half a margin, it is right-aligned to
			// longSide. Otherwise it is centred under the icon.
			canvas.drawText(context.getString(R.string.set_roll_zero),
					paint.measureText(context.getString(R.string.set_roll_zero)) > (zeroBitmap.getWidth() + margin / 2) ? 
							longSide - paint.measureText(context.getString(R.string.set_roll_zero)) 
							: longSide - margin / 2 - 
							(zeroBitmap.getWidth() + paint
					.measureText(context.getString(R.string.set_roll_zero))) / 2.0f,
					shortSide - bottomInset - margin + pxPerMm, paint);
		}
		
		// Draw holding text
		if (holding && (System.currentTimeMillis() / 500) % 2 == 0) {
			// The banner is drawn only on draws that fall in an even half-second of the clock, so
			// it flashes only as often as the view is redrawn.
			paint.setTextSize(5.0f * pxPerMm * scale);
			paint.setColor(Color.RED);
			canvas.drawText(context.getString(R.string.holding),
					(longSide - paint.measureText(context.getString(R.string.holding))) / 2.0f,
					shortSide / 2.1f, paint);
		}
	}

	@Override
	public final boolean onLongClick(View v) {
		
		// In a single-axis mode only that axis's offset changes: with the swapped mapping from
		// setTilt, Y adjusts pitch and X roll, and in plain landscape the reverse. Adding works as
		// savedRoll 2 plus angleY 1.5 storing 3.5.
		if (yAxisLevel) {
			
			if(SmartLevel.isSensor30 || !landscape) {
				
				SmartLevel.savePitch(SmartLevel.savedPitch - angleY);
				ViewUtils.showToast(context, context
						.getString(R.string.ok_roll_zero)
						+ " (Y="
						+ ViewUtils.degreeFormat
						.format(SmartLevel.savedPitch) + "˚)",
						Toast.LENGTH_SHORT);
			}
			else {
				
				SmartLevel.saveRoll(SmartLevel.savedRoll + angleY);
				ViewUtils.showToast(context, context
						.getString(R.string.ok_roll_zero)
						+ " (Y="
						+ ViewUtils.degreeFormat
						.format(SmartLevel.savedRoll) + "˚)",
						Toast.LENGTH_SHORT);
			}
		} else if (xAxisLevel) {
			
			if(SmartLevel.isSensor30 || !landscape) {
				
				SmartLevel.saveRoll(SmartLevel.savedRoll + angleX);
				ViewUtils.showToast(context, context
						.getString(R.string.ok_roll_zero)
						+ " (X="
						+ ViewUtils.degreeFormat
						.format(SmartLevel.savedRoll) + "˚)",
						Toast.LENGTH_SHORT);
			}
			else {
				
				SmartLevel.savePitch(SmartLevel.savedPitch + angleX);
				ViewUtils.showToast(context, context
						.getString(R.string.ok_roll_zero)
						+ " (X="
						+ ViewUtils.degreeFormat
						.format(SmartLevel.savedPitch) + "˚)",
						Toast.LENGTH_SHORT);
			}
		} else {
			
			// Zeroing both axes needs both angles strictly within plus or minus 60 degrees;
			// otherwise only the nolie message is shown.
			if (angleY < 60 && angleY > -60 && angleX < 60 && angleX > -60) {
				
				if(SmartLevel.isSensor30 || !landscape) {
					
					SmartLevel.saveRoll(SmartLevel.savedRoll + angleX);
					SmartLevel.savePitch(SmartLevel.savedPitch - angleY);
				}
				else {
					
					SmartLevel.saveRoll(SmartLevel.savedRoll + angleY);
					SmartLevel.savePitch(SmartLevel.savedPitch + angleX);
				}
				// The displayed angles become the stored offsets, and a redraw is posted; the next
				// setTilt replaces them.
				angleY = SmartLevel.savedRoll;
				angleX = SmartLevel.savedPitch;
				postInvalidate();
				ViewUtils.showToast(context, context
						.getString(R.string.ok_roll_zero)
						+ " (X="
						+ ViewUtils.degreeFormat
						.format(SmartLevel.savedPitch) + "˚, Y="
						+ ViewUtils.degreeFormat
						.format(SmartLevel.savedRoll) + "˚)",
						Toast.LENGTH_SHORT);
			} else
				ViewUtils.showToast(context, context
						.getString(R.string.nolie_msg),
						Toast.LENGTH_SHORT);
		}

		// Returning true consumes the long click.
		return true;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		// Calibrate Text
		if (SmartLevel.calibrateText
				&& x > (longSide - margin / 2 - zeroBitmap.getWidth())
				&& x < (longSide - margin / 2)
				&& y > (shortSide - bottomInset
				- margin - zeroBitmap.getHeight())
				&& y < (shortSide - bottomInset)) {
			
			// Inside the zero icon box, ACTION_DOWN returns false so the view's own touch
			// handling, where long clicks are detected, sees the press. Later actions return true.
			// Outside the box every event is consumed, so a press there freezes the readings and
			// cannot trigger the long click.
			return action != MotionEvent.ACTION_DOWN;
		}
		else {
			
			// holding lasts from ACTION_DOWN to ACTION_UP or ACTION_CANCEL. While it is set,
			// setTilt ignores readings and onDraw shows the holding banner.
			if (action == MotionEvent.ACTION_DOWN)
				holding = true;
			else if (action == MotionEvent.ACTION_UP)
				holding = false;
			else if (action == MotionEvent.ACTION_CANCEL) {
				
				if (holding)
					holding = false;
			}
		}
		return true;
	}

}
