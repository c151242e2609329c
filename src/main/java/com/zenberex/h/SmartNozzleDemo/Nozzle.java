/*
 * Plain record of one nozzle: id, enabled flag, x and y, and boom.
 */
package com.zenberex.h.SmartNozzleDemo;

public class Nozzle {
	int id;
	boolean enabled;
	double x;
	double y;
	int boom;
}
