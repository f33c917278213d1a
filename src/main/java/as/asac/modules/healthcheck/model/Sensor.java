package as.asac.modules.healthcheck.model;

public interface Sensor {

	/**
	 * Shared status values for getStatus. They are plain strings, so callers compare them with
	 * equals.
	 */
	public static final String STATUS_GREEN = "GREEN";

	public static final String STATUS_RED = "RED";

	public static final String STATUS_YELLOW = "YELLOW";


	/**
	 * The order in which the {@link #getStatus()} is run.
	 *
	 * @return the sort order in which all sensors are run
	 */
	public int getRunSortOrder();

	/**
	 * Returns the name of the sensor.
	 *
	 * @return the name of the sensor.
	 */
	public String getName();


	/**
	 * Returns the status of the sensor.
	 *
	 * @return the status of the sensor.
	 */
	public String getStatus();

}
