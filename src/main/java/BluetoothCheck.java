/*
 * Constructing it logs a debug line, then requests the local Bluetooth device; if that throws, it
 * prints and logs the error.
 */
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class BluetoothCheck 
{
	public BluetoothCheck()
	{
		
	 Engine.debug("TOOOOOOOOOOOOOOOOOOOOOOOL         BLUE       TOOOTH!!!!");
			
	  try {
		LocalDevice.getLocalDevice();
	} catch (BluetoothStateException e) {
		e.printStackTrace();
		Engine.debug("error with BlueTooth");
		
	}
		 
	}

}
