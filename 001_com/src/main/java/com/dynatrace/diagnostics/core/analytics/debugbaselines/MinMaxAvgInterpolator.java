package com.dynatrace.diagnostics.core.analytics.debugbaselines;

/**
 * produces count values, which when summed up reach the given sum and lie in the min-max range
 *
 */
public class MinMaxAvgInterpolator {

	/**
	 * count < 1 emits nothing. count 1 emits sum unchanged, even if it lies outside min/max. An
	 * odd count first emits the average, then values go out in pairs.
	 */
	void interpolate(final double sum, final int count, final double minVal, final double maxVal, final ValueCallback cb) {

		if (count < 1) {
			return;
		}

		if (count == 1){
			cb.processValue(sum);
			return;
		}

		final double avg = sum/count;

		double curSum = sum;
		int countLeft = count;
		double curMinVal = minVal;
		double curMaxVal = maxVal;

		// 1st: handle odd number of values: 1 is average
		if (countLeft % 2 != 0) {
			cb.processValue(avg);
			curSum -= avg;
			countLeft--;

			double curAvg = curSum/countLeft;
		}

		// a single remaining pair must itself yield the remaining sum
		if (countLeft == 2) {
			double curAvg = curSum/countLeft;
			double distance = Math.min(curAvg - curMinVal, curMaxVal - curAvg);
			curMinVal = curAvg - distance;
			curMaxVal = curAvg + distance;
		}

		// 2. handle even number of values: 2 are min & max yielding average
		while (countLeft > 0) {
			cb.processValue(curMinVal);
			cb.processValue(curMaxVal);
			countLeft -= 2;
			curSum -= curMinVal;
			curSum -= curMaxVal;

			//return early?
			if (countLeft < 1){
				return;
			}

			//adapt the min/max interpolation range
			double curAvg = curSum/countLeft;
			double avgDiffToMin = curAvg - curMinVal;
			double avgDiffToMax = curMaxVal - curAvg;

			// use the smaller value of the 2 distances (to min/max)
			double distance = Math.min(2d * avgDiffToMin / 3d, 2d * avgDiffToMax / 3d);

			curMinVal = curAvg - distance;
			curMaxVal = curAvg + distance;
		}
	}


	public static void main(String[] args) {
		MinMaxAvgInterpolator me = new MinMaxAvgInterpolator();
		ValueCallback valueCallback = new ValueCallback() {
			public int count = 0;
			public double sum = 0;

			@Override
			public void processValue(double val) {
				count++;
				sum += val;
				System.out.println("Interpolated value: "+val);
			}

			@Override
			public String toString() {
				return "count="+count+" / sum="+sum+" / avg="+(sum/(double)count);
			}
		};

		double sum = 1100d;
		int count = 8;
		double minVal = 100;
		double maxVal = 600;

		me.interpolate(sum, count, minVal, maxVal, valueCallback);
		System.out.println(valueCallback);
		System.out.println("original avg="+(sum/(double)count));
	}



	public interface ValueCallback {
		void processValue(double val);
	}
}
