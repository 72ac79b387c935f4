package com.welvitra.controls;

import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

@SuppressWarnings("serial")
public class BWMSlider extends JSlider {

	public static class Size {
		public double value;

		public double length;

		public Size(double value, double length) {
			this.value = value;
			this.length = length;
		}
	}

	private double grade = 100;

	protected Hashtable mainTicksLabels = null;

	protected Hashtable mainBackgroundLabels = null;

	protected Hashtable secondaryTickLabels = null;

	protected Hashtable secondaryBackgroundLabels = null;

	public BWMSlider() {
		super();
		getUI();
		BWMSliderUI ui = new BWMSliderUI(this);
		setUI(ui);
	}

	public void setMainTickLabels(Hashtable labels) {
		mainTicksLabels = labels;
	}

	public Hashtable getMainTickLabels() {
		return mainTicksLabels;
	}

	public void setMainBackgroundLabels(Hashtable labels) {
		mainBackgroundLabels = labels;
	}

	public Hashtable getMainBackgroundLabels() {
		return mainBackgroundLabels;
	}

	public void setSecondaryTickLabels(Hashtable labels) {
		secondaryTickLabels = labels;
	}

	public Hashtable getSecondaryTickLabels() {
		return secondaryTickLabels;
	}

	public void setSecondaryBackgroundLabels(Hashtable labels) {
		secondaryBackgroundLabels = labels;
	}

	public Hashtable getSecondaryBackgroundLabels() {
		return secondaryBackgroundLabels;
	}

	public double getMinValue() {
		return i2d(getMinimum());
	}

	public void setMinValue(double value) {
		setMinimum(d2i(value));
	}

	public double getMaxValue() {
		return i2d(getMaximum());
	}

	public void setMaxValue(double value) {
		setMaximum(d2i(value));
	}

	public double getGrade() {
		return grade;
	}

	public double getMinorTick() {
		return i2d(getMinorTickSpacing());
	}

	public double getMajorTick() {
		return i2d(getMajorTickSpacing());
	}

	public void setTicks(double minor, double major, double grade) {
		this.grade = grade;
		setMinorTickSpacing(d2i(minor));
		setMajorTickSpacing(d2i(major));
	}

	public double getValueF() {
		return i2d(super.getValue());
	}

	public void setValueF(double value) {
		setValue(d2i(value));
	}

	/**
	 * Creates slider labels for the range from minValue to maxValue.
	 *
	 * @param nLabelPos the maximum number of label positions
	 * @param minValue
	 * @param maxValue
	 * @param fmt the MessageFormat pattern of a label
	 * @return labels keyed by slider position, or null if the range is empty
	 */
	public Hashtable createLabels(int nLabelPos, double minValue,
								  double maxValue, String fmt) {
		double delta = Math.abs(maxValue - minValue);
		if (delta == 0) {
			assert (false) : "initSliderLabels: maxValue - minValue = 0.0";
			return null;
		}

		double coef = Math.abs(getMaxValue() - getMinValue()) / delta;

		/**
		 *  The dirrection of going from minValue to maxValue. It should be 1 or -1
		 */
		int dirrection = (minValue > maxValue) ? -1 : 1;

		/**
		 *  Step to calculate a unit.
		 */
		double step = (delta < 5) ? 0.5
				: (delta < 10) ? 1 : (delta < 50) ? 5 : (delta < 100) ? 10 : 20;

		/**
		 *  This value defines unit on the base of which will display labels
		 */
		double delimiter = 0;

		int nPos;
		do {
			delimiter += step;
			nPos = (int) (delta / delimiter);
		} while (nPos > nLabelPos);

		/**
		 *  This value defines the first nearest value to minValue wich is divisible by delimiter
		 */
		double value = Math.floor(minValue / delimiter) * delimiter;
		if (((dirrection > 0) && (value < minValue))
				|| ((dirrection < 0) && (value > minValue))) {
			value += delimiter * dirrection;
		}

		Hashtable labels = new Hashtable();

		for (; ((dirrection > 0) && (value <= maxValue))
				|| ((dirrection < 0) && (value >= maxValue)); value += delimiter
				* dirrection) {
			String s = MessageFormat.format(fmt, new Double(value));
			Double v = new Double(getMinValue() + (value - minValue) * coef
					* dirrection);

			labels.put(v, new JLabel(s));
		}
		return labels;
	}

	public int d2i(double value) {
		return (int) Math.rint(value * grade);
	}

	public double i2d(int value) {
		return value / grade;
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	static Class bwmSliderClass;

}
