/*
 * Holds a car brand and its car models, built either empty for database rows or from a JSON object
 * whose childmode array becomes the childs list.
 */
package com.selveno.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandVo {
	int id = -1;
	String name = "";
	String carlog = "";
	String head = "";
	List<CarVo> childs = new ArrayList<CarVo>();

	public CarBrandVo() {
		super();
	}

	public CarBrandVo(JSONObject jObject) {
		try {
			id = jObject.isNull("id") ? -1 : jObject.getInt("id");
			name = jObject.isNull("name") ? "" : jObject.getString("name");
			carlog = jObject.isNull("carlog") ? "" : jObject
					.getString("carlog");
			// The index letter is stored as head, the column that getBrandByHead in DBManager
			// filters on.
			head = jObject.isNull("indexletter") ? "" : jObject
					.getString("indexletter");
			// getJSONArray throws when childmode is absent or not an array; the catch then leaves
			// childs empty, while fields read before it stay set.
			if (jObject.getJSONArray("childmode").length() > 0) {
				JSONArray jArray = jObject.getJSONArray("childmode");
				for (int i = 0; i < jObject.getJSONArray("childmode").length(); i++) {
					childs.add(new CarVo(jArray.getJSONObject(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCarlog() {
		return carlog;
	}

	public void setCarlog(String carlog) {
		this.carlog = carlog;
	}

	public List<CarVo> getChilds() {
		return childs;
	}

	public void setChilds(List<CarVo> childs) {
		this.childs = childs;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

}
