/*
 * Stores a rectangle as fractions of a reference rect, so it can be placed again on a reference of
 * another size. set(Rect, RectF) turns absolute coordinates into fractions and records the
 * reference's aspect, and getMultiRect maps the fractions back onto a reference. similar compares
 * edges within a tolerance, while equals and hashCode compare all five values exactly. The five
 * doubles go through a Parcel in a fixed order.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rect relative to a reference rect: 0 is the reference's left (or top) edge and 1 its right
 * (or bottom) edge. It also keeps the aspect (width / height) of the reference it was last set
 * from.
 */
public class RelativeRectFast implements Parcelable {
    /**
     * Values closer than this count as similar.
     */
    private static final double SIMILAR_DELTA = 0.0001;

    public static final Parcelable.Creator<RelativeRectFast> CREATOR = new Parcelable.Creator<RelativeRectFast>() {
        @Override
        public RelativeRectFast createFromParcel(Parcel source) {
            return new RelativeRectFast(source);
        }

        @Override
        public RelativeRectFast[] newArray(int size) {
            return new RelativeRectFast[size];
        }
    };

    private double left;
    private double top;
    private double right;
    private double bottom;
    /**
     * Only the constructors, parceling and set(Rect, RectF) change it; the four-value set leaves
     * it as it was.
     */
    private double sourceAspect;

    public RelativeRectFast(double left, double top, double right, double bottom, double sourceAspect) {
        set(left, top, right, bottom);
        this.sourceAspect = sourceAspect;
    }

    protected RelativeRectFast(Parcel in) {
        // Java evaluates arguments left to right, so the doubles are read in the order
        // writeToParcel writes them: left, top, right, bottom, aspect.
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Sets this rect from an absolute rect, relative to the reference rect.
     */
    public void set(Rect reference, RectF rect) {
        // Example: a reference of (100, 50, 300, 150) and a rect whose left is 150 give (150 -
        // 100) / 200 = 0.25, and an aspect of 200 / 100 = 2. A reference with zero width or height
        // gives infinite or NaN fractions, as double division does.
        double width = reference.width();
        double height = reference.height();
        set(
                (rect.left - reference.left) / width,
                (rect.top - reference.top) / height,
                (rect.right - reference.left) / width,
                (rect.bottom - reference.top) / height
        );
        sourceAspect = width / height;
    }

    /**
     * Writes the absolute rect on the reference rect into target.
     */
    public MultiRect getMultiRect(MultiRect target, Rect reference) {
        double width = reference.width();
        double height = reference.height();
        // This reverses set(Rect, RectF): 0.25 on a reference 200 wide that starts at 100 gives
        // 150 again. The results are narrowed to float, and sourceAspect is not used.
        target.set(
                (float) (reference.left + left * width),
                (float) (reference.top + top * height),
                (float) (reference.left + right * width),
                (float) (reference.top + bottom * height)
        );
        return target;
    }

    public double width() {
        return right - left;
    }

    public double height() {
        return bottom - top;
    }

    public double centerX() {
        return (left + right) / 2d;
    }

    public double centerY() {
        return (top + bottom) / 2d;
    }

    public boolean similarValues(double left, double top, double right, double bottom) {
        // Every edge must differ by strictly less than SIMILAR_DELTA; sourceAspect plays no part
        // in this test.
        return Math.abs(this.left - left) < SIMILAR_DELTA
                && Math.abs(this.top - top) < SIMILAR_DELTA
                && Math.abs(this.right - right) < SIMILAR_DELTA
                && Math.abs(this.bottom - bottom) < SIMILAR_DELTA;
    }

    /**
     * True for a RelativeRectFast whose edges differ from this one's by less than 0.0001.
     */
    public boolean similar(Object o) {
        if (!(o instanceof RelativeRectFast)) {
            return false;
        }
        RelativeRectFast that = (RelativeRectFast) o;
        return similarValues(that.left, that.top, that.right, that.bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRectFast that = (RelativeRectFast) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode uses
        // Double's hash, which follows the same rules, so equals and hashCode stay consistent.
        return Double.compare(that.left, left) == 0
                && Double.compare(that.top, top) == 0
                && Double.compare(that.right, right) == 0
                && Double.compare(that.bottom, bottom) == 0
                && Double.compare(that.sourceAspect, sourceAspect) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.valueOf(left).hashCode();
        result = 31 * result + Double.valueOf(top).hashCode();
        result = 31 * result + Double.valueOf(right).hashCode();
        result = 31 * result + Double.valueOf(bottom).hashCode();
        result = 31 * result + Double.valueOf(sourceAspect).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RelativeRectFast{" + left + ", " + top + ", " + right + ", " + bottom + ", aspect=" + sourceAspect + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(left);
        dest.writeDouble(top);
        dest.writeDouble(right);
        dest.writeDouble(bottom);
        dest.writeDouble(sourceAspect);
    }
}
