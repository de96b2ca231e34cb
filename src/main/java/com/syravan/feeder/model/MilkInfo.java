/*
 * Serializable description of a milk product (brand, capacity, brewing temperature, age segment,
 * category, package size, code and description) plus a record id, status and owning user id. Every
 * product detail is kept as a string with no parsing or validation, and each field has a getter
 * and a setter that simply assigns it.
 */
package com.syravan.feeder.model;

import java.io.Serializable;

public class MilkInfo implements Serializable {

	private int id;
	/**
	 * Starts at 0 until a caller sets it.
	 */
	private int status = 0;
	/**
	 * These fields have default package access, so other classes in this package can read or write
	 * them without going through the accessors.
	 */
	String Brand;
	/**
	 * Kept as a string; no date format is enforced here.
	 */
	String CreateDate;
	String Capacity; // 容量
	String BrewingTemp;// 适宜温度
	String Segment;// 适宜年龄段
	String Category; // 产品类别
	String Specification;// 包装大小
	String Code;
	String Description;
	/**
	 * Unlike the product fields this one is private, so it is reachable only through its
	 * accessors.
	 */
	private String user_id;

	public String getBrand() {
		return Brand;
	}

	public String getBrewingTemp() {
		return BrewingTemp;
	}

	public String getCapacity() {
		return Capacity;
	}

	public String getCategory() {
		return Category;
	}

	public String getCode() {
		return Code;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public String getDescription() {
		return Description;
	}

	/**
	 * @return id
	 */
	public int getId() {
		return id;
	}

	public String getSegment() {
		return Segment;
	}

	public String getSpecification() {
		return Specification;
	}

	public int getStatus() {
		return status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setBrand(String brand) {
		Brand = brand;
	}

	public void setBrewingTemp(String brewingTemp) {
		BrewingTemp = brewingTemp;
	}

	public void setCapacity(String capacity) {
		Capacity = capacity;
	}

	public void setCategory(String category) {
		Category = category;
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setSegment(String segment) {
		Segment = segment;
	}

	public void setSpecification(String specification) {
		Specification = specification;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
