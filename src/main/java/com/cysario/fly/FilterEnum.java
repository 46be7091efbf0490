/*
 * Labels the filter kinds and maps product node types 5, 6 and 8 to them; other numbers give null,
 * so Sorting never comes from a node type.
 */
package com.cysario.fly;

public enum FilterEnum {

	Location("地區"),
	Classification("分類"),
	Sorting("排序"),
	Acquisition("篩選");

	private String name;

	FilterEnum(String name) {
		this.name = name;
	}

	public static FilterEnum fromProductNodeType(int id) {
		switch (id) {
			case 5:
				return FilterEnum.Location;
			case 6:
				return FilterEnum.Classification;
			case 8:
				return FilterEnum.Acquisition;
			default:
				return null;
		}
	}

	public String getName() {
		return name;
	}

}
