package ca.miralin.API_Miralin.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The remote commands waiting for their answer. It keeps the remote from sending a command twice:
 * while one is pending, add refuses the next, until deleteAll clears the list.
 */
public class CtrlConfList {

	/**
	 * The data types of the pending commands. Nothing reads the configuration or the time back, so
	 * only the data type is kept.
	 */
	private ArrayList<String> pendingDataTypes = new ArrayList<String>();

	public CtrlConfList() {
		super();
	}

	/**
	 * Records a command sent with the given configuration at the given time.
	 *
	 * @return true when the command is accepted and may be sent; false, and nothing recorded,
	 *         while an earlier command is still pending
	 */
	public boolean add(String dataType, ControllerConfiguration configuration, Date date) {
		if (!pendingDataTypes.isEmpty()) {
			return false;
		}
		return pendingDataTypes.add(dataType);
	}

	/**
	 * Clears the pending commands, so the next one is accepted.
	 */
	public void deleteAll() {
		pendingDataTypes.clear();
	}
}
