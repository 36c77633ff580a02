/*
 * Holds one static list of cars, shared app-wide and null until assigned.
 */
package com.lormerel.zhongxin.utils;

import com.lormerel.zhongxin.entity.Car;

import java.util.List;

public class GlobalData {

	public static List<Car> cars;

}
