import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class BluetoothCheck 
{
	public BluetoothCheck()
	{
		
	 Engine.log("TOOOOOOOOOOOOOOOOOOOOOOOL         BLUE       TOOOTH!!!!");
			
	  try {
		// Only checks that the local Bluetooth device can be reached. Failure is only logged.
		LocalDevice local = LocalDevice.getLocalDevice();
	} catch (BluetoothStateException e) {
		e.printStackTrace();
		Engine.log("error with BlueTooth");
		
	}
		 
	}

}
