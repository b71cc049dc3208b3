/*
 * Smooths angles given in radians by averaging the sines and cosines of the last ten samples, so
 * angles on either side of the wrap point average correctly.
 */
package com.pellefen.vstemystery.support;

import java.util.ArrayDeque;

public class AngleSmoother {
	private float sinSum, cosSum;
	private final int windowSize = 10;
	private ArrayDeque<Float> samples = new ArrayDeque<Float>();
	private float lastAngle = 999.0f;
	
	public void addSample(float angle) {
		sinSum += (float) Math.sin(angle);
		cosSum += (float) Math.cos(angle);
		
		samples.add(angle);
		if(samples.size() > windowSize) {
			float oldAngle = samples.poll();
			sinSum -= Math.sin(oldAngle);
			cosSum -= Math.cos(oldAngle);
		}
	}
	
	public float getSmoothedAngle() {
		int n = samples.size();
		float result = (float)Math.atan2(sinSum / n, cosSum / n);
			
		// A change under 0.09 radians repeats the previous output. The starting value of 999 keeps
		// the first call from matching.
		if(Math.abs(result - lastAngle) < 0.09f) {
			result = lastAngle;
		}
		
		lastAngle = result;
		return result;
	}
}
