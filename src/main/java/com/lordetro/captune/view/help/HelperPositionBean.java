/*
 * Carries the on-screen positions for one help page (showcase rectangles, text anchors, line
 * points, curve bends, alignments, arrow flags and titles) and flattens them into a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: title, the four Float[]
 * lists, align, then leftArrow, with each array preceded by its length. CREATOR rebuilds instances
 * through the Parcel constructor. The getters return the stored lists and arrays themselves.
 */
package com.lordetro.captune.view.help;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public class HelperPositionBean implements Parcelable
{
	private ArrayList<Float[]> _showcaseXYR = new ArrayList<Float[]>();
	private ArrayList<Float[]> _textLayoutXY = new ArrayList<Float[]>();
	private ArrayList<Float[]> _lineXY = new ArrayList<Float[]>();
	private ArrayList<Float[]> _curveBend = new ArrayList<Float[]>();
	private String[] _title;
	private boolean[] _leftArrow;
	private int[] _align;
	
	public HelperPositionBean(ArrayList<Float[]> showcaseXYR, ArrayList<Float[]> textLayoutXY, 
			ArrayList<Float[]> lineXY, ArrayList<Float[]> curveBend, int[] align, boolean[] leftArrow, String[] title) 
	{
		_showcaseXYR = showcaseXYR;
		_textLayoutXY = textLayoutXY;
		_lineXY = lineXY;
		_curveBend = curveBend;
		_title = title;
		_align = align;
		_leftArrow = leftArrow;
	}
	
	public HelperPositionBean(Parcel in)
	{
		// The length read first sizes the array that readStringArray fills. The reads below must
		// mirror the write order in writeToParcel, or every later field is misread.
		_title = new String[in.readInt()];
		in.readStringArray(_title);
		
		_showcaseXYR = new ArrayList<Float[]>();
		_showcaseXYR = readFloatArrayList(in);
		
		_textLayoutXY = new ArrayList<Float[]>();
		_textLayoutXY = readFloatArrayList(in);
		
		_lineXY = new ArrayList<Float[]>();
		_lineXY = readFloatArrayList(in);
		
		_curveBend = new ArrayList<Float[]>();
		_curveBend = readFloatArrayList(in);
		
		_align = new int[in.readInt()];
		in.readIntArray(_align);
		
		_leftArrow = new boolean[in.readInt()];
		in.readBooleanArray(_leftArrow);
	}
	
	/**
	 * writeList stores each Float[] as an object array, and reading it back gives Object[]
	 * entries, so each entry is copied into a new Float[] of the same length. A null entry stays
	 * null, and a null list comes back as null.
	 */
	private static ArrayList<Float[]> readFloatArrayList(Parcel in)
	{
		ArrayList<?> raw = in.readArrayList(Float.class.getClassLoader());
		if (raw == null)
			return null;
		ArrayList<Float[]> list = new ArrayList<Float[]>(raw.size());
		for (Object item : raw)
		{
			Object[] values = (Object[]) item;
			list.add(values == null ? null : Arrays.copyOf(values, values.length, Float[].class));
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) 
	{
		// The title, align and leftArrow arrays must all be non-null, because their lengths are
		// written before their contents so the reader can allocate them first.
		dest.writeInt(_title.length);
		dest.writeStringArray(_title);
		dest.writeList(_showcaseXYR);
		dest.writeList(_textLayoutXY);
		dest.writeList(_lineXY);
		dest.writeList(_curveBend);
		dest.writeInt(_align.length);
		dest.writeIntArray(_align);
		dest.writeInt(_leftArrow.length);
		dest.writeBooleanArray(_leftArrow);
	}
	
	public static final Creator<HelperPositionBean> CREATOR = new Creator<HelperPositionBean>()
			{

				@Override
				public HelperPositionBean createFromParcel(Parcel source) 
				{
					return new HelperPositionBean(source);
				}

				@Override
				public HelperPositionBean[] newArray(int size) {
					return new HelperPositionBean[size];
				}
		
			};
	
	/**
	 * pos indexes the titles array, so it must lie between 0 and its length minus one.
	 */
	public String getTitle(int pos)
	{
		return _title[pos];
	}

	public ArrayList<Float[]> getShowcaseXYR()
	{
		return _showcaseXYR;
	}
	
	public ArrayList<Float[]> getLayoutXY()
	{
		return _textLayoutXY;
	}
	
	public ArrayList<Float[]> getLineXY()
	{
		return _lineXY;
	}
	
	public ArrayList<Float[]> getCurveBend()
	{
		return _curveBend;
	}
	
	public int[] getAlign()
	{
		return _align;
	}
	
	public boolean[] getLeftArrow()
	{
		return _leftArrow;
	}
}
