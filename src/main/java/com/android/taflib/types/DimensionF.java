/*
 * Mutable float width and height pair that converts to and from android.graphics.PointF, mapping x
 * to width and y to height.
 */
package com.android.taflib.types;

import android.graphics.PointF;

public class DimensionF {
	public float width;
	public float height;

	public DimensionF() {
		this.width = 0;
		this.height = 0;
	}

	public DimensionF(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public DimensionF(PointF point) {
		this.width = point.x;
		this.height = point.y;
	}

	public DimensionF(DimensionF d) {
		this.width = d.width;
		this.height = d.height;
	}

	/**
	 * Compares both fields with exact float equality, so values that differ by any rounding count
	 * as unequal; a null argument throws NullPointerException.
	 */
	public boolean equals(DimensionF size) {
		return (this.width == size.width) && (this.height == size.height);
	}

	public void importFrom(PointF point) {
		this.width = point.x;
		this.height = point.y;
	}

	public PointF toPoint() {
		return new PointF(this.width, this.height);
	}
}
