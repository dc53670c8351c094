package se.lorbevik.icardtc;

/**
 * OBDII and adapter commands together with their send delay.<br>
 * Commands.fromCommand(String str) maps a command string back to its
 * constant, or NO_VALUE if there is none.
 */
public enum ObdCommand {

    /**
     * Adapter AT commands.
     */
    RESET("ATWS", 0),
    ECHO_ON("ATE1", 0),
    LINEFEED_ON("ATL1", 0),
    HEADERS_ON("ATH1", 0),
    DUMMY("ATH0", 0),
    PROTOCOL_SEARCH("ATSP0", 0),
    PROTOCOL_CLOSE("ATPC", 0),
    ATP1("ATP1", 0),
    ATP0("ATP0", 0),
    ATSER("ATSER", 0),  
    ATLGC("ATLGC", 0),  
    STATUS_CHECK("ATSC", 0),

    // Time
    TIME_READ("ATTR", 0),
    TIME_WRITE("ATTW", 0),

    // Autoscan
    AUTOSCAN_SETTING("ATAS", 0),
    AUTOSCAN_ON("ATAS1", 0),
    AUTOSCAN_OFF("ATAS0", 0),

    // Battery voltage logging
    BATTERY_LOG_8s("ATLB0", 0), 
    BATTERY_LOG_16s("ATLB1", 0),
    BATTERY_LOG_DONE("BATT OK", 0),

    // OBD Logging
    LOG_GET("ATLG", 0),
    LOG_START("ATLS", 0),
    LOG_START9("ATLS9", 0),
    LOG_CLOSE("ATLC", 0),
    LOG_GET_FLASH("ATLGF", 0),
    LOG_GET_FLASH_INFO("ATLGf", 0),
    LOG_MARK("ATLM", 0),
    LOG_PAUSED("PAUSE", 0),
    LOG_RESUMED("RUNNING", 0),
    LOG_PAUSE("ATLP", 0),
    LOG_GET_CANCEL("ATLGx", 0), // Cancel
    LOG_STOPPED("STOPPED", 0),

    // Flow control characters
    XON("\u0011", 0),
    XOFF("\u0013", 0),
    ACK("\u0006", 0),
    NAK("\u0015", 0),

    PID_0101("0101", 0),
    PID_0100("0100", 0),
    PID_0120("0120", 0),
    PID_0140("0140", 0),
    PID_0160("0160", 0),
    PID_0180("0180", 0),
    PID_01A0("01A0", 0),
    PID_01C0("01C0", 0),

    PID_0102("0102", 0),
    // Fuel system 1 and 2 status.
    PID_0103("0103", 50),
    // Calculated engine load
    PID_0104("0104", 50),
    // Coolant temperature
    MODE01_ECT("0105", 50),
    // Short term fuel trim
    PID_0106("0106", 50),
    // Long term fuel trim
    PID_0107("0107", 50),
    // Short term fuel trim
    PID_0108("0108", 50),
    // Long term fuel trim
    PID_0109("0109", 50),
    // Fuel pressure (gauge pressure)
    PID_010A("010A", 50),
    // Intake manifold absolute pressure
    PID_010B("010B", 50),
    // Engine RPM
    MODE01_RPM("010C", 50),
    // Automotive Speed (KPH)
    MODE01_SPEED("010D", 50),
    // IGNITION TIMING ADVANCE #1
    PID_010E("010E", 50),
    // Intake air temperature.
    PID_010F("010F", 50),
    // MAF air flow rate.
    MODE01_MAF_AIRFLOW("0110", 50),
    // Throttle plate position
    PID_0111("0111", 50),
    // Secondary air status
    PID_0112("0112", 50),
    // Oxygen sensors present.
    PID_0113("0113", 50),
    PID_0114("0114", 50),
    PID_0115("0115", 50),
    PID_0116("0116", 50),
    PID_0117("0117", 50),
    PID_0118("0118", 50),
    PID_0119("0119", 50),
    PID_011A("011A", 50),
    PID_011B("011B", 50),
    // OBD requirements
    PID_011C("011C", 0),
    PID_011D("011D", 0),
    PID_011E("011E", 0),
    PID_011F("011F", 50),
    // Distance traveled with MIL on
    PID_0121("0121", 50),
    PID_0122("0122", 50),
    PID_0123("0123", 50),
    PID_0124("0124", 50),
    PID_0125("0125", 50),
    PID_0126("0126", 50),
    PID_0127("0127", 50),
    PID_0128("0128", 50),
    PID_0129("0129", 50),
    PID_012A("012A", 50),
    PID_012B("012B", 50),
    PID_012C("012C", 50),
    PID_012D("012D", 50),
    PID_012E("012E", 50),
    PID_012F("012F", 50),
    PID_0130("0130", 50),
    PID_0131("0131", 50),
    PID_0132("0132", 50),
    PID_0133("0133", 50),
    PID_0134("0134", 50),
    PID_0135("0135", 50),
    PID_0136("0136", 50),
    PID_0137("0137", 50),
    PID_0138("0138", 50),
    PID_0139("0139", 50),
    PID_013A("013A", 50),
    PID_013B("013B", 50),
    PID_013C("013C", 50),
    PID_013D("013D", 50),
    PID_013E("013E", 50),
    PID_013F("013F", 50),
    PID_0141("0141", 50),
    PID_0142("0142", 50),
    PID_0143("0143", 50),
    PID_0144("0144", 50),
    PID_0145("0145", 50),
    PID_0146("0146", 50),
    PID_0147("0147", 50),
    PID_0148("0148", 50),
    PID_0149("0149", 50),
    PID_014A("014A", 50),
    PID_014B("014B", 50),
    PID_014C("014C", 50),
    PID_014D("014D", 50),
    PID_014E("014E", 50),
    PID_014F("014F", 50),
    PID_0150("0150", 50),
    PID_0151("0151", 50),
    PID_0152("0152", 50),
    PID_0153("0153", 50),
    PID_0154("0154", 50),
    PID_0155("0155", 50),
    PID_0156("0156", 50),
    PID_0157("0157", 50),
    PID_0158("0158", 50),
    PID_0159("0159", 50),
    PID_015A("015A", 50),
    PID_015B("015B", 50),
    PID_015C("015C", 50),
    PID_015D("015D", 50),
    PID_015E("015E", 50),
    PID_015F("015F", 50),
    PID_0161("0161", 50),
    PID_0162("0162", 50),
    PID_0163("0163", 50),
    PID_0164("0164", 50),
    PID_0165("0165", 50),


    /**
     * Get protocol
     */
    GET_PROTOCOL("ATDPN", 0),

    // Battery voltage
    BATTERY_VOLTAGE("ATRV", 50),
    NO_VALUE("0000", 0),

    // Mode 0x02 values:
    MODE02_02("020200", 0),
    MODE02_00("020000", 0),

    PID_0203("020300", 0),
    PID_0204("020400", 0),
    PID_0205("020500", 0),
    PID_0206("020600", 0),
    PID_0207("020700", 0),
    PID_0208("020800", 0),
    PID_0209("020900", 0),


    PID_020B("020B00", 0),
    PID_020C("020C00", 0),
    PID_020D("020D00", 0),
    PID_020E("020E00", 0),

    // Read stored fault codes
    READ_DTC("03", 0),
    // Erase faults from vehicle
    ERASE_DTC("04", 0),
    // Read pending fault codes
    READ_PENDING("07", 0),
    // Vehicle information get VIN
    GET_VIN("0902", 0);


    private final String command;
    private int delay;

    /**
     * Obd Command info -> Default constructor
     *
     * @param command pid string to sent
     * @param delay delay for the command
     */
    ObdCommand(String command, int delay) {
        this.command = command;
        this.delay = delay;
    }

    public int getDelay(){
        return this.delay;
    }

    public void setDelay(int delay){
        this.delay = delay;
    }

    /**
     * @return Command to be sent
     */
    public final String getCommand() {
        return this.command;
    }

    /**
     * Used to get a OBD_command from a string.
     *
     * @param cmd Determine which command sent in
     * @return Obd command enum, or NO_VALUE if no match was found
     */
    public static ObdCommand fromCommand(String cmd) {
        String newcmd = cmd.trim().toUpperCase();

        for (ObdCommand command : ObdCommand.values()) {
            // Stored forms with lower-case letters (ATLGf, ATLGx) match only as they are, so ATLGf
            // isn't taken for ATLGF.
            String c = command.getCommand();
            if (c.equals(c.toUpperCase()) ? newcmd.equals(c) : cmd.trim().equals(c)) {
                return command;
            }
        }

        return NO_VALUE;
    }
}
