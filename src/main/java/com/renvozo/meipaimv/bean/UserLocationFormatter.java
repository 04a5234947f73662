/*
 * Turns a user's numeric country, province and city codes into display text through PlaceConverter
 * and returns the place's last text.
 */
package com.renvozo.meipaimv.bean;

import android.content.Context;

import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.util.location.PlaceConverter;

public class UserLocationFormatter {
	public static String getLocationText(Context context, UserBean bean){
		// A missing code becomes -1 before it is passed to Place.
		int country = bean.getCountry() != null ? bean.getCountry() : -1;
		int province = bean.getProvince() != null ? bean.getProvince() : -1;
		int city = bean.getCity() != null ? bean.getCity() : -1;
		Place place = new Place(country, province, city);
		PlaceConverter.syncPlace(context, place);
		return place.getLastText();
	}
}
