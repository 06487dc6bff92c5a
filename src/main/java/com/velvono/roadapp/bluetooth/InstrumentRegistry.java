/*
 * Lists fifteen built-in total-station and GNSS receiver models as immutable records. Each record
 * pairs a brand and model label with the Bluetooth SPP UUID to connect with and a protocol tag.
 * Nothing in this class reads the protocol strings, so what they mean is decided by the code that
 * looks them up.
 */
package com.velvono.roadapp.bluetooth;

import java.util.Arrays;
import java.util.List;

/**
 * 内置全站仪 / GNSS 接收机型号清单。
 */
public final class InstrumentRegistry {

    /** 标准 SPP UUID，所有内置条目均使用此值 */
    public static final String SPP_DEFAULT = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * An immutable value: all four fields are final and set once in the constructor, and toString
     * joins brand and model with one space to form a display label.
     */
    public static final class Instrument {
        public final String brand;
        public final String model;
        public final String sppUuid;
        public final String protocol;

        public Instrument(String brand, String model, String sppUuid, String protocol) {
            this.brand = brand;
            this.model = model;
            this.sppUuid = sppUuid;
            this.protocol = protocol;
        }

        @Override
        public String toString() {
            return brand + " " + model;
        }
    }

    /**
     * Arrays.asList returns a fixed-size list, so set works but add or remove throw
     * UnsupportedOperationException. The eight total-station entries each carry a distinct
     * protocol tag, while all seven GNSS receivers share NMEA. Three brands appear in both groups,
     * so a brand alone does not identify an entry.
     */
    public static final List<Instrument> INSTRUMENTS = Arrays.asList(
            // ===== 全站仪 =====
            new Instrument("Leica",   "TS/TSi/TPS 系列",   SPP_DEFAULT, "LEICA_GSI"),
            new Instrument("Topcon",  "GTS/GTM/OS 系列",   SPP_DEFAULT, "TOPCON_RC"),
            new Instrument("Sokkia",  "FX/FX-Net系列",     SPP_DEFAULT, "SOKKIA_SDR"),
            new Instrument("Trimble", "S 系列",            SPP_DEFAULT, "TRIMBLE_TSIP"),
            new Instrument("Nikon",   "Nivo 系列",         SPP_DEFAULT, "NIKON_DRF"),
            new Instrument("Pentax",  "W系列",             SPP_DEFAULT, "PENTAX_PCL"),
            new Instrument("南方测绘", "NTS 系列",          SPP_DEFAULT, "SOUTH"),
            new Instrument("中纬",    "Zenith 系列",       SPP_DEFAULT, "ZOON"),

            // ===== GNSS 接收机 =====
            new Instrument("中海达",   "iRTK 系列",          SPP_DEFAULT, "NMEA"),
            new Instrument("华测",     "X 系列 RTK",         SPP_DEFAULT, "NMEA"),
            new Instrument("千寻",     "FindCM RTK",         SPP_DEFAULT, "NMEA"),
            new Instrument("合众思壮", "E系列 RTK",          SPP_DEFAULT, "NMEA"),
            new Instrument("Trimble",  "R 系列 RTK",         SPP_DEFAULT, "NMEA"),
            new Instrument("Topcon",   "HiPer 系列 RTK",     SPP_DEFAULT, "NMEA"),
            new Instrument("Leica",    "GS 系列 RTK",        SPP_DEFAULT, "NMEA")
    );

    /**
     * The private constructor prevents instantiation from outside, since the class only holds
     * constants.
     */
    private InstrumentRegistry() {}
}
