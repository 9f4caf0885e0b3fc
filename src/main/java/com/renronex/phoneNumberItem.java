package com.renronex;

public class phoneNumberItem {
	public String		phoneID = "";
	public String		phoneNo = "";
	public boolean		Selected = false;

	/**
	 * This constructor looks up the contact name; the two-argument one keeps the given ID.
	 */
	public phoneNumberItem(String tNumber) {
		phoneID = "";
		phoneNo = justNumbers(tNumber);
		findName();
		Selected = false;
	}
	
	public phoneNumberItem(String tID, String tNumber) {
		phoneID = tID;
		phoneNo = justNumbers(tNumber);
		Selected = false;
	}
	
	public void findName() {
		String tel1 = justNumbers(this.phoneNo);
		String shTel1 = "";
		// Last seven digits: "(012) 345-6789" becomes "0123456789", then "3456789".
		if (tel1.length() > 6) {
			shTel1 = tel1.substring(tel1.length() - 7);
		}
		phoneID = "";
		if (this.phoneNo.length() > 0) {
			for (int i=0; i<renronexMain.myPhones.length && phoneID.length() == 0; i++) {
				String contactID = renronexMain.myPhones[i].Name;
				for (int n=0; n<renronexMain.myPhones[i].Phones.length; n++) {
					String tel2 = justNumbers(renronexMain.myPhones[i].Phones[n]);
					String shTel2 = "";
					if (tel2.length() > 6) {
						shTel2 = tel2.substring(tel2.length() - 7);
					}
					// compare on the last 7 digits when both numbers are long enough
					if (shTel1.length() > 0 && shTel2.length() > 0) {
						if (shTel1.compareTo(shTel2) == 0) {
							phoneID = contactID;
							phoneNo = justNumbers(renronexMain.myPhones[i].Phones[n]);
							break;
						}
					} else {
						// Short numbers are compared exactly with the digits-only form of the
						// contact's entry.
						if (this.phoneNo.compareTo(tel2) == 0) {
							phoneID = contactID;
							phoneNo = justNumbers(renronexMain.myPhones[i].Phones[n]);
							break;
						}
					}
					// The inner loop stops here and the outer loop ends once a name is found,
					// so the first match wins.
					if (phoneID.length() > 0) break;
				}
			}
		}
	}
	
	/**
	 * Keeps ASCII digits only. A string with no digits gives "".
	 */
	private static String justNumbers(String sNumber) {
		String iRet = "";
		for (int i = 0; i<sNumber.length(); i++) {
			if (sNumber.charAt(i) >= '0' && sNumber.charAt(i) <= '9') {
				iRet += sNumber.substring(i, i + 1);
			}
		}
		return iRet;
	}

}
