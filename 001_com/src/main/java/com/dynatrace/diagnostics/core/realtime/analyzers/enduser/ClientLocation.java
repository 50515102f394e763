/*
 * Holds one user's location as a type, four place-name strings, coordinates and two flags, and
 * builds such locations from an IP address or GPS data. createFromIpAddress resolves an address
 * through the lookup service into a GEOGRAFIC, LAN or WAN location, or returns the shared UNKNOWN
 * instance. updateOrCreatefromGpsLocation keeps, replaces or fills in the city using the nearest
 * known city to a GPS point, and may change the object passed to it. getValueForDetailLevel turns
 * a location into display text and raises it to city level when a city rule matches. equals and
 * hashCode compare only the four strings and the type.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.geoinfo.CityRankProvider;
import com.dynatrace.diagnostics.geoinfo.Location;
import com.dynatrace.diagnostics.geoinfo.LookupServiceFactory;
import com.dynatrace.diagnostics.geoinfo.RegionName;
import com.dynatrace.diagnostics.geotools.CityLocation;
import com.dynatrace.diagnostics.geotools.CityLocationProvider;
import com.dynatrace.diagnostics.sdk.agent.shared.InetAddressValidator;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.GeoDetailLevelEnumInterface;
import com.dynatrace.diagnostics.types.visit.GeoDetailLevelInterface;
import com.dynatrace.diagnostics.util.modern.logging.LogHelper;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Map;

/**
 * Represents a location of an user
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class ClientLocation implements ClientLocationInterface{

    /**
     * The no-argument constructor therefore yields a geographic location whose strings are all
     * empty.
     */
    private com.dynatrace.diagnostics.types.purepath.ClientLocationInterface.LocationType locationType = LocationType.GEOGRAFIC;
    private String continent = "";
    private String country = "";
    private String region = "";
    private String city = "";
    private boolean customLocation = false;
    /**
     * Set to true only by updateOrCreatefromGpsLocation, when the city came from the nearest-city
     * search rather than from the address lookup.
     */
    private boolean cityCalculated = false;
    private float latitude;
    private float longitude;
    /**
     * createFromIpAddress copies this flag from the lookup result, together with latitude and
     * longitude.
     */
    public boolean geoCoordsExist;

    public ClientLocation(LocationType type){
        locationType = type;
    }

    public ClientLocation() {
        // use default ctor
    }

    /**
     * Goes through the setters, so null arguments are stored as empty strings.
     */
    public ClientLocation(LocationType type, String continent, String country, String region, String city){
        locationType = type;

        setContinent(continent);
        setCountry(country);
        setRegion(region);
        setCity(city);
    }

    @Override
    public LocationType getType(){
        return locationType;
    }

    @Override
    public void setType(LocationType type){
        locationType = type;
    }

    @Override
    public String getContinent(){
        return continent;
    }

    @Override
    public void setContinent(String continent){
        // Each string setter turns null into an empty string, and the fields start empty, so the
        // getters never return null.
        this.continent = continent != null ? continent : "";
    }

    @Override
    public String getCountry(){
        return country;
    }

    @Override
    public void setCountry(String country){
        this.country = country != null ? country : "";
    }

    @Override
    public String getRegion(){
        return region;
    }

    @Override
    public void setRegion(String region){
        this.region = region != null ? region : "";
    }

    @Override
    public String getCity(){
        return city;
    }

    @Override
    public void setCity(String city){
        this.city = city != null ? city : "";
    }

    @Override
    public boolean isCustomLocation()
    {
        return customLocation;
    }

    public void setCustomLocation(boolean customLocation)
    {
        this.customLocation = customLocation;
    }

    /**
     * @return the longitude
     */
    public float getLongitude() 
    {
        return longitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(float longitude) 
    {
        this.longitude = longitude;
    }

    /**
     * @return the latitude
     */
    public float getLatitude()
    {
        return latitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(float latitude) 
    {
        this.latitude = latitude;
    }

    /**
     * Return whether this entry contains geographic coordinates or not
     */
    public boolean getGeoCoordsExist() {
        return geoCoordsExist;
    }

    /**
     * Sets whether this entry contains geographic coordinates or not
     */
    public void setGeoCoordsExist(boolean geoCoordsExist) {
        this.geoCoordsExist = geoCoordsExist;
    }

    /**
     * For a GEOGRAFIC location with a city, the city rules map a country name or a continent name
     * to a top-X count. If the city ranks within that count, the city-level string is returned.
     * Otherwise the requested level from detailLevelEnum is used. For example, with rules
     * {"Austria": 10}, a city ranked 3rd in Austria gives the city string. A city ranked 15th goes
     * on to the continent rule and then to the requested level. LAN gives "Local Network", and any
     * other type gives "Unknown Location".
     */
    @Override
    public String getValueForDetailLevel(GeoDetailLevelEnumInterface detailLevelEnum, GeoDetailLevelInterface detailLevel) {
        if (getType() == LocationType.GEOGRAFIC)
        {
            if (detailLevel != null && !TextUtils.isNullOrEmpty(city))
            {
                boolean returnCity = false;

                Map<String, Integer> cityRules = detailLevel.getCityRules();
                if (cityRules != null)
                {
                    // check for a rule specifying the top X cities for this country
                    Integer topCityForCity = cityRules.get(getCountry());
                    if (topCityForCity != null)
                    {
                        // Rules are keyed by country name, but the rank provider takes a country
                        // code, so the name is converted first.
                        String countryCode = AbstractLookupService.getCountryCodeForCountry(getCountry());
                        returnCity = CityRankProvider.getInstance().isTopXCity(countryCode, getRegion(), getCity(), topCityForCity.intValue());
                    }

                    if (!returnCity)
                    {
                        // check for a rule specifying the top X cities for this continent
                        Integer topCityForContinent = cityRules.get(getContinent());
                        if (topCityForContinent != null)
                        {
                            // Here the continent name is passed where the country check passed a
                            // code.
                            returnCity = CityRankProvider.getInstance().isTopXCity(getContinent(), getRegion(), getCity(), topCityForContinent.intValue());
                        }
                    }

                    // custom locations are treated as cities if a rule exists for their country or continent
                    if (!returnCity && isCustomLocation())
                    {
                        // Custom locations skip the ranking: a rule for their country or their
                        // continent is enough to return city level.
                        if ((cityRules.get(getCountry()) != null) || (cityRules.get(getContinent()) != null)) {
                            returnCity = true;
                        }
                    }

                    if (returnCity)
                    {
                        return GeoDetailLevelEnum.City.buildGeoDetailString(this);
                    }
                }
            }

            // use the requested detail level
            String value = detailLevelEnum.getValueForLevel(this, detailLevel);
            // If the requested level yields null, the method falls through to "Unknown Location".
            if (value != null)
                return value;
        }
        else if (getType() == LocationType.LAN)
            return "Local Network";

        return "Unknown Location";
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        LogHelper.appendLines(sb,
                new Object[] {"type", locationType},
                new Object[] {"continent", continent},
                new Object[] {"country",  country},
                new Object[] {"region",  region},
                new Object[] {"city",  city});
        return sb.toString();
    }

    /**
     * Validates the address before looking it up.
     */
    public static com.dynatrace.diagnostics.types.purepath.ClientLocationInterface createFromIpAddress(String address){

        return createFromIpAddress(address, true);
    }

    /**
     * Create {@link ClientLocation} from the given IP address.
     * <p>
     * This method returns an instance of {@link com.dynatrace.diagnostics.types.purepath.ClientLocationInterface}.
     * This is an interface that indicates the returned value should not be modified. Otherwise the location
     * might become corrupted by external changes.
     *
     * @param address The IP address.
     * @param checkIfValid Checks if the IP address is valid. If set to false, the address is looked up without
     *          being validated first.
     * @return ClientLocation instance, this method never returns <code>null</code>.
     */
    public static com.dynatrace.diagnostics.types.purepath.ClientLocationInterface createFromIpAddress(String address, boolean checkIfValid){
        // Trimming happens before the empty check, so an address of only whitespace returns
        // UNKNOWN.
        address = address != null ? address.trim() : null;

        if (address == null || address.isEmpty())
            return UNKNOWN;

        // check if we have to convert a IPv6 mixed IPv4/IPv6 address to a IPv4 address.
        if (InetAddressValidator.isIPv6IPv4MappedAddress(address)) {
            // An IPv4-mapped IPv6 address is reduced to its IPv4 form before validation and
            // lookup, so both spellings resolve to the same location.
            address = InetAddressValidator.getIPv4AddressFromIPv6MixedAddress(address);
        }

        // checking for validity of the IP address, see also InetAddressValidator.isValidIP()
        // for more details.
        if (checkIfValid && !isValidAddress(address))
            return UNKNOWN;

        ClientLocation result = new ClientLocation();

        AbstractLookupService lookupService = LookupServiceFactory.getLookupService();
        // Without a lookup service the result is UNKNOWN rather than an exception.
        if (lookupService == null)
            return UNKNOWN;

        // A null result is treated as WAN. The LAN case is found by identity against the
        // Location.LAN constant.
        Location location = lookupService.getLocationOrLan(address);
        if (location == null)
            result.locationType = LocationType.WAN;
        else if (location == Location.LAN)
            result.locationType = LocationType.LAN;
        else {
            // A geographic hit with no country name returns UNKNOWN instead of an empty geographic
            // location.
            if (location.countryName == null || location.countryName.isEmpty())
                return UNKNOWN;
            result.locationType = LocationType.GEOGRAFIC;
            result.setContinent(location.continentName);
            result.setCountry(location.countryName);
            // The region name is derived from the country code and region code pair, not copied as
            // text.
            result.setRegion(RegionName.regionNameByCode(location.countryCode, location.regionCode));
            result.setCity(location.city);
            result.setCustomLocation(location.isCustomLocation);
            result.setLatitude(location.latitude);
            result.setLongitude(location.longitude);
            result.setGeoCoordsExist(location.geoCoordsExist);
        }

        // Only the fully resolved paths allocate a new object; every early return hands back the
        // shared UNKNOWN instance, so changing it would affect every caller that received it.
        return result;
    }

    /**
     * Checks the address with {@link InetAddressValidator#isValidIP(String)}.
     *
     * @param address The IP address.
     * @return <code>true</code> if it is a valid IP, otherwise <code>false</code>.
     */
    private static boolean isValidAddress(String address) {
        return InetAddressValidator.isValidIP(address);
    }

    /**
     * Latitude, longitude, the geoCoordsExist flag and both boolean flags are left out, so
     * locations that differ only in those are equal and share a hash. This matches equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((continent == null) ? 0 : continent.hashCode());
        result = prime * result + ((country == null) ? 0 : country.hashCode());
        result = prime * result + ((region == null) ? 0 : region.hashCode());
        result = prime * result + ((locationType == null) ? 0 : locationType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison; since the class is final, this matches an instanceof check.
        if (getClass() != obj.getClass())
            return false;
        ClientLocation other = (ClientLocation) obj;
        if (city == null) {
            if (other.city != null)
                return false;
        } else if (!city.equals(other.city))
            return false;
        if (continent == null) {
            if (other.continent != null)
                return false;
        } else if (!continent.equals(other.continent))
            return false;
        if (country == null) {
            if (other.country != null)
                return false;
        } else if (!country.equals(other.country))
            return false;
        if (region == null) {
            if (other.region != null)
                return false;
        } else if (!region.equals(other.region))
            return false;
        if (locationType != other.locationType)
            return false;
        return true;
    }

    /**
     * A shared UNKNOWN_LOCATION instance. updateOrCreatefromGpsLocation checks for it by identity
     * and allocates a new object instead of changing it.
     */
    public static final ClientLocationInterface UNKNOWN = new ClientLocation(LocationType.UNKNOWN_LOCATION);

    @Override
    public boolean isCityCalculated() {
        return cityCalculated;
    }

    @Override
    public void setCityCalculated(boolean cityCalculated) {
        this.cityCalculated = cityCalculated;
    }

    /**
     * With a null GPS location the input is returned unchanged. For a geographic input, the GPS
     * point is compared with the center of the already resolved city. Within 2 km the city is
     * kept; beyond that, the nearest city within 100 km in the same country is searched. For
     * example, at 1.5 km nearestCity stays null and the input comes back untouched, while at 5 km
     * a search is made. If the city center is unknown, the search runs anyway. A non-geographic or
     * null input searches without a country restriction.
     */
    public static ClientLocationInterface updateOrCreatefromGpsLocation(ClientLocationInterface clientLocation, GpsLocation gpsLocation)
    {
        final int MAX_CITY_DISTANCE_IN_KM = 2;
        final int MAX_NEAREST_CITY_DISTANCE_TO_CITY_ORIGIN_IN_KM = 100;

        CityLocation nearestCity = null;
        if (gpsLocation != null) {
            CityLocationProvider cityLocationProvider = CityLocationProvider.getInstance();
            if (clientLocation != null && clientLocation.getType() == LocationType.GEOGRAFIC)
            {
                String countryCode = null;
                if (clientLocation.getCountry() != null)
                    countryCode = AbstractLookupService.getCountryCodeForCountry(clientLocation.getCountry());

                // in this case we will check the distance of the GPS location to the city center of the
                // resolved city, if this is too big we will ignore the city which was already resolved
                // and return the nearest city.
                float[] cityLocation = cityLocationProvider.getCityLocation(countryCode, clientLocation.getRegion(), clientLocation.getCity());

                // The array is read as east then north: index 1 pairs with getNorth and index 0
                // with getEast. Any array that is not two elements long counts as no known center.
                if ((cityLocation != null) && (cityLocation.length == 2)) {
                    double distance =
                            cityLocationProvider.haversineDistance(gpsLocation.getNorth(), gpsLocation.getEast(), cityLocation[1], cityLocation[0]);
                    if (distance > MAX_CITY_DISTANCE_IN_KM)
                        nearestCity = cityLocationProvider.getNearestCity(gpsLocation.getNorth(), gpsLocation.getEast(),
                                MAX_NEAREST_CITY_DISTANCE_TO_CITY_ORIGIN_IN_KM, countryCode);
                } else {
                    nearestCity = cityLocationProvider.getNearestCity(gpsLocation.getNorth(), gpsLocation.getEast(),
                            MAX_NEAREST_CITY_DISTANCE_TO_CITY_ORIGIN_IN_KM, countryCode);
                }
            }
            else
            {
                // A null country code means the nearest-city search is not limited to one country.
                nearestCity = cityLocationProvider.getNearestCity(gpsLocation.getNorth(), gpsLocation.getEast(),
                        MAX_NEAREST_CITY_DISTANCE_TO_CITY_ORIGIN_IN_KM, null);
            }


            if (nearestCity != null)
            {
                String country = ""; ///$NON-NLS-1$
                String continent = ""; ///$NON-NLS-1$
                if (nearestCity.getCountryCode() != null)
                    country = AbstractLookupService.getCountryNameForCountryCode(nearestCity.getCountryCode());
                // If the code cannot be mapped to a name, country stays null and continent stays
                // empty; setCountry later stores the null as an empty string.
                if (country != null)
                    continent = AbstractLookupService.getContinentForCountry(country);

                // Any other input object is changed in place, so a LAN or WAN location passed in
                // is turned into GEOGRAFIC and its fields are overwritten.
                if (clientLocation == null || clientLocation == UNKNOWN)
                    clientLocation = new ClientLocation();

                clientLocation.setType(LocationType.GEOGRAFIC);
                clientLocation.setContinent(continent);
                clientLocation.setCountry(country);
                clientLocation.setRegion(nearestCity.getRegion());
                clientLocation.setCity(nearestCity.getCity());
                clientLocation.setCityCalculated(true);

                return clientLocation;
            }
        }

        // Reached when there is no GPS location or no nearest city was found; the input is
        // returned as is, which may be null or UNKNOWN.
        return clientLocation;
    }
}
