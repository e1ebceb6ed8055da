/*
 * Runs a cleaning-result animation on a test screen each time the result image is tapped. The
 * image swings left and right ten times, then two line images slide into place. When the right
 * line's slide ends, a star fades in and pulses once. Each stage starts the next from an
 * AnimationListener's onAnimationEnd. play() is called directly from the click handler, so every
 * animation is started on the main thread.
 */
package com.vellelix.cleanmyphone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;

public class TestActivity extends BaseActivity{

	private ImageView resultImage,starImage,leftLine,rightLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}

	@Override
	public void initViews() {
		resultImage = findViewById(R.id.iv_clean_result);
		starImage = findViewById(R.id.iv_clean_star);
		leftLine = findViewById(R.id.iv_clean_left_line);
		rightLine = findViewById(R.id.iv_clean_right_line);
		resultImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CleanAnimationThread().play();
			}
		});
	}
	
	/**
	 * Each tap creates a new instance; repeatCount is shared by the two swing listeners and counts
	 * finished half-swings.
	 */
	class CleanAnimationThread extends Thread{
		private int repeatCount;
		
		public void play(){
			repeatCount = 0;
			playShake();
		}
		
		public void playShake(){
			// Both sets rotate about a pivot at half the width and 80% of the height, and they
			// move 100 px each way. This set swings right (15° to −5°, x −100 to 100); set1 swings
			// back the opposite way.
			final AnimationSet set = new AnimationSet(true);
			RotateAnimation rotateAnimation = new RotateAnimation(15f, -5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.8f);
			rotateAnimation.setDuration(250);
			rotateAnimation.setFillAfter(true);
			TranslateAnimation translateAnimation = new TranslateAnimation(-100, 100, 0, 0);
			translateAnimation.setDuration(250);
			translateAnimation.setFillAfter(true);
			set.addAnimation(rotateAnimation);
			set.addAnimation(translateAnimation);
			
			final AnimationSet set1 = new AnimationSet(true);
			RotateAnimation rotateAnimation1 = new RotateAnimation(-5f, 15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.8f);
			rotateAnimation1.setDuration(250);
			rotateAnimation1.setFillAfter(true);
			TranslateAnimation translateAnimation1 = new TranslateAnimation(100, -100, 0, 0);
			translateAnimation1.setDuration(250);
			translateAnimation1.setFillAfter(true);
			set1.addAnimation(rotateAnimation1);
			set1.addAnimation(translateAnimation1);
			
			set1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				// The two listeners pass control back and forth through the shared counter.
				// Starting with set1, plays 1, 3, 5, 7 and 9 use set1 and plays 2 to 10 use set,
				// so each runs five times, 10 × 250 ms = 2.5 s in all. The end of the tenth play
				// sets the count to 10 and starts showLines.
				@Override
				public void onAnimationEnd(Animation animation) {
					repeatCount++;
					if (repeatCount<10){
						resultImage.startAnimation(set);
					}else{
						showLines();
					}
				}
			});
			set.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					repeatCount++;
					if (repeatCount<10){
						resultImage.startAnimation(set1);
					}else{
						showLines();
					}
				}
			});
			resultImage.startAnimation(set1);
		}
		
		public void showLines(){
			// The offsets come from each line's size at this moment. The left line enters from one
			// width left and one height below its place, and the right line from one width right
			// and one height above. A view not yet laid out reports 0, so it would not move.
			TranslateAnimation leftAnimation = new TranslateAnimation(-leftLine.getWidth(),0,leftLine.getHeight(),0);
			leftAnimation.setDuration(300);
			leftAnimation.setFillAfter(true);
			TranslateAnimation rightAnimation = new TranslateAnimation(rightLine.getWidth(),0,-rightLine.getHeight(),0);
			rightAnimation.setDuration(300);
			rightAnimation.setFillAfter(true);
			// Only the right line's listener starts the star; both slides last 300 ms, so they
			// finish together.
			rightAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					showStar();
				}
			});
			leftLine.setVisibility(View.VISIBLE);
			leftLine.startAnimation(leftAnimation);
			rightLine.setVisibility(View.VISIBLE);
			rightLine.startAnimation(rightAnimation);
		}
		
		public void showStar(){
			// The star fades in over 200 ms, then grows to 1.2× about its centre and shrinks back
			// to 1×, 250 ms each. Because of fill-after, it rests at normal size when the sequence
			// ends.
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
			fadeIn.setDuration(200);
			final ScaleAnimation scaleUpAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleUpAnimation.setDuration(250);
			scaleUpAnimation.setFillAfter(true);
			final ScaleAnimation scaleDownAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleDownAnimation.setDuration(250);
			scaleDownAnimation.setFillAfter(true);
			scaleUpAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					starImage.startAnimation(scaleDownAnimation);
				}
			});
			fadeIn.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					starImage.startAnimation(scaleUpAnimation);
				}
			});
			// The star is made visible before the fade begins, so it appears from alpha 0.
			starImage.setVisibility(View.VISIBLE);
			starImage.startAnimation(fadeIn);
		}
	}
	
}
