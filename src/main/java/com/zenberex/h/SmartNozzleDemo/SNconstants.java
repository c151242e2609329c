/*
 * Fixed choices for length, area and speed display units, and for whether a trailer is enabled.
 */
package com.zenberex.h.SmartNozzleDemo;

enum SNconstants {
    // Display units 
    unitsLengthFt, 
    unitsLengthMetre, 
    unitsAreaAcres, 
    unitsAreaHectares, 
    unitsSpeedMPH, 
    unitsSpeedKPH,
    
    // Trailer settings
    trailerEnabled,
    trailerNotEnabled
}
