/*
 * Stand-in for Liferay Portal: not Liferay's code. One part of the host: the services and the
 * callers (routes) of one kind of extension point. Parts are listed in
 * META-INF/services/as.asac.lportal.standin.Part and started in that order.
 */
package as.asac.lportal.standin;

public interface Part {

	/** Registers this part's services and routes; the module bundle is not started yet. */
	public void start(StandIn standIn) throws Exception;

}
