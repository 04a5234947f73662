/*
 * List adapter base whose subclasses take a whole replacement list through setData.
 */
package com.renvozo.meipaimv.api;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class DataAdapter<T>
  extends BaseAdapter
{
  public abstract void setData(ArrayList<T> data);
}
