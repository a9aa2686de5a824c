package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * Record parsed from a fixed-layout byte array; text fields are GBK-encoded.
 */
public class CompactRecord implements Serializable{
	private byte[] rawData;
	
	/**
	 * Byte layout: 0 version; 1-52 owner; 53-168 address; 169-188 plate; 189-443 remark; 444-447
	 * codeA; 448-467 driver; 468-487 vehicle; 488-491 count; 492-494 modeA, modeB, modeC. With no
	 * 4-byte serial, fields through codeA sit 4 bytes before StandardRecord's (173 - 4 = 169 for
	 * the plate); after codeA the order differs.
	 */
	private  byte  versionCode;
	private  String  ownerName;
	private  String  addressText;
	private  String  plateNumber;
	private  String  remarkText;
	private  long codeA;
	private  String driverName;
	private  String vehicleCode;
	private  long count;
	private byte modeA;
	private byte modeB;
	private byte modeC;

	/**
	 * Parse order is irrelevant; each method reads fixed offsets. Arrays shorter than 495 bytes
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public CompactRecord (byte [] data){
		rawData = data;
		parseVersionCode();
		parseOwnerName();
		parseAddressText();
		parsePlateNumber();
		parseRemarkText();
		parseCodeA();
		parseDriverName();
		parseVehicleCode();
		parseCount();
		parseModeA();
		parseModeB();
		parseModeC();
	}

	public void parsePlateNumber(){
		byte[] PlateNumber =new byte[20];
		for(int i=0;i<PlateNumber.length;i++){
			PlateNumber[i]=rawData[i+169];
		}

		this.plateNumber = TypeUtils.bytesToString(PlateNumber,"GBK");
	}

	public void parseOwnerName(){
		byte[] OwnerName =new byte[52];
		for(int i=0;i<OwnerName.length;i++){
			OwnerName[i]=rawData[i+1];
		}


		this.ownerName = TypeUtils.bytesToString(OwnerName,"GBK");
	}

 	public void parseAddressText(){
		byte[] AddressText =new byte[116];
		for(int i=0;i<AddressText.length;i++){
			AddressText[i]=rawData[i+53];
		}

		this.addressText = TypeUtils.bytesToString(AddressText,"GBK");
	}

	public void parseModeA(){
		this.modeA = rawData[492];
	}

	public void parseVersionCode(){
		versionCode = rawData[0];
	}

	public void parseCount(){
		byte[] Count =new byte[4];
		for(int i=0;i<Count.length;i++){
			Count[i]=rawData[i+488];
		}
		this.count = TypeUtils.bytesToInt(Count);
	}

	public void parseRemarkText(){
		byte[] RemarkText =new byte[255];
		for(int i=0;i<RemarkText.length;i++){
			RemarkText[i]=rawData[i+189];
		}

		this.remarkText = TypeUtils.bytesToString(RemarkText,"GBK");
	}

	public void parseCodeA(){
		byte[] CodeA =new byte[4];
		for(int i=0;i<CodeA.length;i++){
			CodeA[i]=rawData[i+444];
		}

		this.codeA = TypeUtils.bytesToInt(CodeA);
	}

	public void parseModeC() {
		this.modeC =rawData[494];

	}

	public void parseModeB() {
		this.modeB =rawData[493];
	}

	/**
	 * Follows the 20-byte driver name (448 + 20 = 468).
	 */
	public void parseVehicleCode(){
		byte[] DriverName =new byte[20];
		for(int i=0;i<DriverName.length;i++){
			DriverName[i]=rawData[i+468];
		}


		this.vehicleCode = TypeUtils.bytesToString(DriverName,"GBK");
	}

	public void parseDriverName(){
		byte[] DriverName =new byte[20];
		for(int i=0;i<DriverName.length;i++){
			DriverName[i]=rawData[i+448];
		}


		this.driverName = TypeUtils.bytesToString(DriverName,"GBK");
	}
	

	public String getPlateNumber() {
		return plateNumber;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getAddressText() {
		return addressText;
	}

	public byte getModeA() {
		return modeA;
	}

	public byte getVersionCode() {
		return versionCode;
	}

	public long getCount() {
		return count;
	}

	public String getRemarkText() {
		return remarkText;
	}

	public long getCodeA() {
		return codeA;
	}

	public byte getModeC() {
		return modeC;
	}

	public byte getModeB() {
		return modeB;
	}

	public String getVehicleCode() {
		return vehicleCode;
	}

	public String getDriverName() {
		return driverName;
	}
}
