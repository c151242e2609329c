/*
 * Holds unit conversion factors as static doubles, each reverse factor being the reciprocal of its
 * forward one, e.g. FT2M = 1/3.280839895, about 0.3048.
 */
package com.zenberex.h.SmartNozzleDemo;

public final class Misc {
    public static double M2FT      = 3.280839895;
    public static double FT2M      = 1/M2FT;
    
    public static double A2SQFT    = 43560.0;
    public static double SQFT2A    = 1/A2SQFT;
    public static double HEC2SQFT  = 107639.1042;
    public static double SQFT2HEC  = 1/HEC2SQFT;
    
    public static double MPH2FPS   = 1.466666667;
    public static double FPS2MPH   = 1/MPH2FPS;
    public static double KPH2FPS   = 0.9113444153;
    public static double FPS2KPH   = 1/KPH2FPS;
}
