/*
 * Holds sprayer settings (display units, light bar width, on/off timing, GPS latency, axle and
 * hitch distances, trailer options, nozzles) and copies them between instances.
 */
package com.zenberex.h.SmartNozzleDemo;

public class Configurable {
    SNconstants m_UIunitsLength;
    SNconstants m_UIunitsArea;
    SNconstants m_UIunitsSpeed;

    double m_lightBarWidth;
    double m_delayOff;
    double m_advanceOn;
    double m_GPSlatency;
    double m_rearAxleDist;
    double m_hitchDist;
    SNconstants m_trailerEnabled;
    double m_trailerAxle;

    int m_nNozzles;
    /**
     * Fixed 350 slots, each null at construction.
     */
    Nozzle m_nozzles[] = new Nozzle[350];


    public Configurable() {
    }
    /**
     * Copies field by field, so neither argument may be null; to keeps its own nozzle array, so
     * only the count m_nNozzles carries over.
     */
    public static void copy(Configurable from, Configurable to) {
        to.m_UIunitsLength = from.m_UIunitsLength;
        to.m_UIunitsArea = from.m_UIunitsArea;
        to.m_UIunitsSpeed = from.m_UIunitsSpeed;

        to.m_trailerEnabled = from.m_trailerEnabled;

        to.m_lightBarWidth = from.m_lightBarWidth;
        to.m_delayOff = from.m_delayOff;
        to.m_advanceOn = from.m_advanceOn;
        to.m_GPSlatency = from.m_GPSlatency;
        to.m_rearAxleDist = from.m_rearAxleDist;
        to.m_hitchDist = from.m_hitchDist;

        to.m_trailerEnabled = from.m_trailerEnabled;
        to.m_hitchDist = from.m_hitchDist;
        to.m_trailerAxle = from.m_trailerAxle;

        to.m_nNozzles = from.m_nNozzles;
    }
}
