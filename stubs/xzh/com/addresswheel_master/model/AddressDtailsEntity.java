// Stand-in for the address-picker library's region data: default region plus province > city > area.
package xzh.com.addresswheel_master.model;

import java.util.List;

public class AddressDtailsEntity {

    /** Default names the picker opens on. */
    public String Province;
    public String City;
    public String Area;
    public ProvinceItemsEntity ProvinceItems;

    public static class ProvinceItemsEntity {
        public List<ProvinceEntity> Province;
    }

    public static class ProvinceEntity {
        public String Name;
        public List<CityEntity> City;
    }

    public static class CityEntity {
        public String Name;
        public List<AreaEntity> Area;
    }

    public static class AreaEntity {
        public String Name;
    }
}
