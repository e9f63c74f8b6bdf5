package com.welvivik.patient;

/**
 * Resource IDs referenced from CURA Patient.
 */
public final class R {

    private R() {}

    public static final class drawable {
        public static int cura_emblem = 0x7f040002;
        public static int cura_launcher_foreground = 0x7f040003;
        public static int cura_main_logo = 0x7f040004;
        public static int cura_sidebar_icon = 0x7f040005;
        public static int ic_launcher_background = 0x7f04000c;
        public static int ic_launcher_foreground = 0x7f04000d;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090003;

        private string() {}
    }

    public static final class style {
        public static int Theme_CURAPatient = 0x7f0a0009;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;

        private xml() {}
    }
}
