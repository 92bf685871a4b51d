import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;

import java.io.IOException;

/**
 * Finds the location of an IP in a GeoIP City database, whose path is the system property
 * geoip.db (default GeoLiteCity.dat in the working directory)
 */
public class CountryLookup {

	private LookupService lookupService;

	public CountryLookup() throws IOException {
		lookupService = new LookupService(System.getProperty("geoip.db", "GeoLiteCity.dat"), LookupService.GEOIP_MEMORY_CACHE);
	}

	/**
	 * Returns the location of this IP, or null if the database doesn't hold it
	 */
	public Location getLocation(String IP) {
		return lookupService.getLocation(IP);
	}
}
