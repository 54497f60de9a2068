package pt.beware.buscore.data;

import java.util.List;

import pt.beware.buscore.domain.CIC;

//these are the methods that the networks must implement in order to be able to perform updates to the current network data
public interface NetworkInterface
{
	//run when an update is going to be made
	void willUpdate();

	//run when the network info has been updated
	void networkComplete();

	//run when the network data is corrupt and cannot be used
	void fatalError();

	//method: for use during initialization, just shows the CIC so the user can get to the correct network
	void showCICList(List<CIC> cics);

	//running during initialization, network data could not be retrieved and no data exists locally
	void noNetworkData();

}
