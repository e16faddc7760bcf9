/*
 * Lists vehicle types, each with a numeric id and French and English display names, and finds a
 * type by its id.
 */
package ca.miralin.tools;

public enum Vehicle_type {
    AUTOMOBILE(1, "Automobile", "Automobile"),
    MOTOCYCLE(2,"Motocyclette", "Motocycle"),
    GOODS_VEHICLE(3,"Véhicule lourd", "Goods vehicle"),
    BUS(4,"Autobus", "Bus"),
    BOAT(5,"Bateau", "Boat"),
    AIRCRAFT(6,"Aéronef", "Aircraft"),
    OTHER(7,"Autre", "Other"),
    CARAVAN(8,"Caravan", "Caravan"),
    /**
     * Ids do not follow declaration order: 26 to 29 come between 8 and 9, so ordinal() never
     * matches the id.
     */
    GARBAGE_TRUCK(26, " Camion à ordures", "Garbage truck"),
    SNOW_PLOW(27,"Chasse-neige", "Snow plow"),
    MOTOR_COACH(28, "Autocar", "Motor coach"),
    MINIBUS(29, "Minibus", "Minibus"),
    COMPACT(9,"Compacte", "Compact"),
    CUBE_12(10,"Cube 12", "Cube 12"),
    CUBE_16(11,"Cube 16", "Cube 16"),
    ECONOLINE(12,"Econoline", "Econoline"),
    INTERMEDIATE(13, "Intermédiaire", "Intermediate"),
    MINIVAN(14, "Minivan", "Minivan"),
    PICK_UP(15,"Pickup", "Pickup"),
    PLATFORM_7X16(16, "Plateforme 7x16", "Plateform 7x16"),
    PLATFORM_7X20(17, "Plateforme 7x20", "Plateform 7x20"),
    PLATFORM_8X12(18, "Plateforme 8x12", "Plateform 8x12"),
    FULL_SIZE(19,"Pleine grandeur", "Full size"),
    TRAILER_5X8_C(20, "Remorque 5x8 F", "Trailer 5x8 C"),
    TRAILER_5X8_O(21, "Remorque 5x8 O", "Trailer 5x8 O"),
    TRAILER_6X12_C(22, "Remorque 6x12 F", "Trailer 6x12 C"),
    TRAILER_8X16_C(23, "Remorque 8x16 F", "Trailer 8x16 C"),
    SUV(24,"VUS", "SUV"),
    VOLVO(25, "Volvo", "Volvo");

    /**
     * The id, not the ordinal, identifies a type to findFromId. AUTOMOBILE has id 1 but ordinal 0.
     */
    private final int id;
    private final String nameFr;
    private final String nameEn;

    Vehicle_type(int id, String nameFr, String nameEn){
        this.id = id;
        this.nameFr = nameFr;
        this.nameEn = nameEn;
    }
    public int getId(){
        return id;
    }

    public String getNameFr(){
        return nameFr;
    }

    public String getNameEn(){
        return nameEn;
    }


    /**
     * Scans values() in declaration order and returns the first match, so ids must stay unique.
     * For example 27 gives SNOW_PLOW, and an unknown id such as 30 returns null, which callers
     * must handle.
     */
    public static Vehicle_type findFromId(int id){
        for(Vehicle_type v: Vehicle_type.values()){
            if (id == v.getId()){
                return v;
            }
        }
        return null;
    }
}
