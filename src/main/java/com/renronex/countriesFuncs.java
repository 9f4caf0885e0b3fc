/*
 * Holds a fixed table of 235 country names, each paired with its international dialing code as a
 * digit string without a plus sign, in one static array shared by every caller. setCountries fills
 * every slot and must run before the other methods: until then each slot is null, and getList,
 * getName and getCode throw NullPointerException. Position i in the array returned by getList
 * selects the same entry as getName(i) and getCode(i), so an index chosen from the name list can
 * be turned into its code.
 */
package com.renronex;

public class countriesFuncs {
	/**
	 * The length of 235 must equal the number of assignments in setCountries (indices 0 to 234). A
	 * larger array would leave null slots that make getList throw. A smaller one would make
	 * setCountries throw ArrayIndexOutOfBoundsException. Being static, the table is shared by all
	 * code in the JVM rather than held per instance.
	 */
	private static countryData[] countryList = new countryData[235];
	
	/**
	 * Writes every slot by fixed index, so the order of these lines is the order callers see;
	 * nothing sorts the array afterwards. Calling it again replaces each slot with a new
	 * countryData of identical content, so repeated calls are harmless but each one allocates 235
	 * new objects. Adding a country means adding a line with the next free index and growing the
	 * array size on the field above to match.
	 */
	public static void setCountries(){
		// Codes are stored as strings rather than numbers, so they are never parsed or reformatted
		// here. A code such as "6723" keeps all four digits exactly as written.
		countryList[0] = new countryData("Afghanistan", "93");
		countryList[1] = new countryData("Albania", "355");
		countryList[2] = new countryData("Algeria", "213");
		// Dialing codes are not unique: many entries share "1", for example American Samoa here,
		// Canada at 36 and the United States at 223. Looking up a country by its code would
		// therefore be ambiguous; only the index identifies an entry.
		countryList[3] = new countryData("American Samoa", "1");
		countryList[4] = new countryData("Andorra", "376");
		countryList[5] = new countryData("Angola", "244");
		countryList[6] = new countryData("Anguilla", "1");
		countryList[7] = new countryData("Antigua and Barbuda", "1");
		countryList[8] = new countryData("Argentina", "54");
		countryList[9] = new countryData("Armenia", "374");
		countryList[10] = new countryData("Aruba", "297");
		countryList[11] = new countryData("Ascension", "247");
		countryList[12] = new countryData("Australia", "61");
		countryList[13] = new countryData("Austria", "43");
		countryList[14] = new countryData("Azerbaijan", "994");
		countryList[15] = new countryData("Bahamas", "1");
		countryList[16] = new countryData("Bahrain", "973");
		countryList[17] = new countryData("Bangladesh", "880");
		countryList[18] = new countryData("Barbados", "1");
		countryList[19] = new countryData("Belarus", "375");
		countryList[20] = new countryData("Belgium", "32");
		countryList[21] = new countryData("Belize", "501");
		countryList[22] = new countryData("Benin", "229");
		countryList[23] = new countryData("Bermuda", "1");
		countryList[24] = new countryData("Bhutan", "975");
		countryList[25] = new countryData("Bolivia", "591");
		countryList[26] = new countryData("Bosnia and Herzegovina", "387");
		countryList[27] = new countryData("Botswana", "267");
		countryList[28] = new countryData("Brazil", "55");
		countryList[29] = new countryData("British Virgin Islands", "1");
		countryList[30] = new countryData("Brunei", "673");
		countryList[31] = new countryData("Bulgaria", "359");
		countryList[32] = new countryData("Burkina Faso", "226");
		countryList[33] = new countryData("Burundi", "257");
		countryList[34] = new countryData("Cambodia", "855");
		countryList[35] = new countryData("Cameroon", "237");
		countryList[36] = new countryData("Canada", "1");
		countryList[37] = new countryData("Cape Verde", "238");
		countryList[38] = new countryData("Cayman Islands", "1");
		countryList[39] = new countryData("Central African Republic", "236");
		countryList[40] = new countryData("Chad", "235");
		countryList[41] = new countryData("Chile", "56");
		countryList[42] = new countryData("China", "86");
		countryList[43] = new countryData("Colombia", "57");
		countryList[44] = new countryData("Comoros", "269");
		countryList[45] = new countryData("Congo", "242");
		countryList[46] = new countryData("Cook Islands", "682");
		countryList[47] = new countryData("Costa Rica", "506");
		countryList[48] = new countryData("Croatia", "385");
		countryList[49] = new countryData("Cuba", "53");
		// Curacao and Netherlands Antilles at 146 both carry "599". A reverse lookup from code to
		// name would find whichever of the two it scans first.
		countryList[50] = new countryData("Curacao", "599");
		countryList[51] = new countryData("Cyprus", "357");
		countryList[52] = new countryData("Czech Republic", "420");
		countryList[53] = new countryData("Democratic Republic of Congo", "243");
		countryList[54] = new countryData("Denmark", "45");
		countryList[55] = new countryData("Diego Garcia", "246");
		countryList[56] = new countryData("Djibouti", "253");
		countryList[57] = new countryData("Dominica", "1");
		countryList[58] = new countryData("Dominican Republic", "1");
		countryList[59] = new countryData("East Timor", "670");
		countryList[60] = new countryData("Ecuador", "593");
		countryList[61] = new countryData("Egypt", "20");
		countryList[62] = new countryData("El Salvador", "503");
		countryList[63] = new countryData("Equatorial Guinea", "240");
		countryList[64] = new countryData("Eritrea", "291");
		countryList[65] = new countryData("Estonia", "372");
		countryList[66] = new countryData("Ethiopia", "251");
		countryList[67] = new countryData("Falkland (Malvinas) Islands", "500");
		countryList[68] = new countryData("Faroe Islands", "298");
		countryList[69] = new countryData("Fiji", "679");
		countryList[70] = new countryData("Finland", "358");
		countryList[71] = new countryData("France", "33");
		countryList[72] = new countryData("French Guiana", "594");
		countryList[73] = new countryData("French Polynesia", "689");
		countryList[74] = new countryData("Gabon", "241");
		countryList[75] = new countryData("Gambia", "220");
		countryList[76] = new countryData("Georgia", "995");
		countryList[77] = new countryData("Germany", "49");
		countryList[78] = new countryData("Ghana", "233");
		countryList[79] = new countryData("Gibraltar", "350");
		countryList[80] = new countryData("Greece", "30");
		countryList[81] = new countryData("Greenland", "299");
		countryList[82] = new countryData("Grenada", "1");
		countryList[83] = new countryData("Guadeloupe", "590");
		countryList[84] = new countryData("Guam", "1");
		countryList[85] = new countryData("Guatemala", "502");
		countryList[86] = new countryData("Guinea", "224");
		countryList[87] = new countryData("Guinea-Bissau", "245");
		countryList[88] = new countryData("Guyana", "592");
		countryList[89] = new countryData("Haiti", "509");
		countryList[90] = new countryData("Honduras", "504");
		countryList[91] = new countryData("Hong Kong", "852");
		countryList[92] = new countryData("Hungary", "36");
		countryList[93] = new countryData("Iceland", "354");
		countryList[94] = new countryData("India", "91");
		countryList[95] = new countryData("Indonesia", "62");
		countryList[96] = new countryData("Iran", "98");
		// Kazakhstan shares "7" with the Russian Federation at 172. Mayotte at 131 and Reunion at
		// 170 likewise share "262", and Guadeloupe, Saint Barthelemy and Saint Martin all share
		// "590".
		countryList[97] = new countryData("Iraq", "964");
		countryList[98] = new countryData("Ireland", "353");
		countryList[99] = new countryData("Israel", "972");
		countryList[100] = new countryData("Italy", "39");
		countryList[101] = new countryData("Ivory Coast", "225");
		countryList[102] = new countryData("Jamaica", "1");
		countryList[103] = new countryData("Japan", "81");
		countryList[104] = new countryData("Jordan", "962");
		countryList[105] = new countryData("Kazakhstan", "7");
		countryList[106] = new countryData("Kenya", "254");
		countryList[107] = new countryData("Kiribati", "686");
		countryList[108] = new countryData("Kuwait", "965");
		countryList[109] = new countryData("Kyrgyzstan", "996");
		countryList[110] = new countryData("Laos", "856");
		countryList[111] = new countryData("Latvia", "371");
		countryList[112] = new countryData("Lebanon", "961");
		countryList[113] = new countryData("Lesotho", "266");
		countryList[114] = new countryData("Liberia", "231");
		countryList[115] = new countryData("Libya", "218");
		countryList[116] = new countryData("Liechtenstein", "423");
		countryList[117] = new countryData("Lithuania", "370");
		countryList[118] = new countryData("Luxembourg", "352");
		countryList[119] = new countryData("Macau", "853");
		countryList[120] = new countryData("Macedonia", "389");
		countryList[121] = new countryData("Madagascar", "261");
		countryList[122] = new countryData("Malawi", "265");
		countryList[123] = new countryData("Malaysia", "60");
		countryList[124] = new countryData("Maldives", "960");
		countryList[125] = new countryData("Mali", "223");
		countryList[126] = new countryData("Malta", "356");
		countryList[127] = new countryData("Marshall Islands", "692");
		countryList[128] = new countryData("Martinique", "596");
		countryList[129] = new countryData("Mauritania", "222");
		countryList[130] = new countryData("Mauritius", "230");
		countryList[131] = new countryData("Mayotte", "262");
		countryList[132] = new countryData("Mexico", "52");
		countryList[133] = new countryData("Micronesia", "691");
		countryList[134] = new countryData("Moldova", "373");
		countryList[135] = new countryData("Monaco", "377");
		countryList[136] = new countryData("Mongolia", "976");
		countryList[137] = new countryData("Montenegro", "382");
		countryList[138] = new countryData("Montserrat", "1");
		countryList[139] = new countryData("Morocco", "212");
		countryList[140] = new countryData("Mozambique", "258");
		countryList[141] = new countryData("Myanmar", "95");
		countryList[142] = new countryData("Namibia", "264");
		countryList[143] = new countryData("Nauru", "674");
		countryList[144] = new countryData("Nepal", "977");
		// Norfolk Island's code has four digits, while every other entry has one to three. Code
		// that assumes a maximum length of three would cut it off.
		countryList[145] = new countryData("Netherlands", "31");
		countryList[146] = new countryData("Netherlands Antilles", "599");
		countryList[147] = new countryData("New Caledonia", "687");
		countryList[148] = new countryData("New Zealand", "64");
		countryList[149] = new countryData("Nicaragua", "505");
		countryList[150] = new countryData("Niger", "227");
		countryList[151] = new countryData("Nigeria", "234");
		countryList[152] = new countryData("Niue", "683");
		countryList[153] = new countryData("Norfolk Island", "6723");
		countryList[154] = new countryData("North Korea", "850");
		countryList[155] = new countryData("Northern Marianas", "1");
		countryList[156] = new countryData("Norway", "47");
		countryList[157] = new countryData("Oman", "968");
		countryList[158] = new countryData("Pakistan", "92");
		countryList[159] = new countryData("Palau", "680");
		countryList[160] = new countryData("Palestine", "970");
		countryList[161] = new countryData("Panama", "507");
		countryList[162] = new countryData("Papua New Guinea", "675");
		countryList[163] = new countryData("Paraguay", "595");
		countryList[164] = new countryData("Peru", "51");
		countryList[165] = new countryData("Philippines", "63");
		countryList[166] = new countryData("Poland", "48");
		countryList[167] = new countryData("Portugal", "351");
		countryList[168] = new countryData("Puerto Rico", "1");
		// The array holds entries in index order, not sorted order, so Saint Barthelemy appears
		// after Saint Lucia in the list that getList returns. Any display that must be
		// alphabetical has to sort the result itself.
		countryList[169] = new countryData("Qatar", "974");
		countryList[170] = new countryData("Reunion", "262");
		countryList[171] = new countryData("Romania", "40");
		countryList[172] = new countryData("Russian Federation", "7");
		countryList[173] = new countryData("Rwanda", "250");
		countryList[174] = new countryData("Saint Helena", "290");
		countryList[175] = new countryData("Saint Kitts and Nevis", "1");
		countryList[176] = new countryData("Saint Lucia", "1");
		countryList[177] = new countryData("Saint Barthelemy", "590");
		countryList[178] = new countryData("Saint Martin (French part)", "590");
		countryList[179] = new countryData("Saint Pierre and Miquelon", "508");
		countryList[180] = new countryData("Saint Vincent and the Grenadines", "1");
		countryList[181] = new countryData("Samoa", "685");
		countryList[182] = new countryData("San Marino", "378");
		countryList[183] = new countryData("Sao Tome and Principe", "239");
		countryList[184] = new countryData("Saudi Arabia", "966");
		countryList[185] = new countryData("Senegal", "221");
		countryList[186] = new countryData("Serbia", "381");
		countryList[187] = new countryData("Seychelles", "248");
		countryList[188] = new countryData("Sierra Leone", "232");
		countryList[189] = new countryData("Singapore", "65");
		countryList[190] = new countryData("Sint Maarten", "1");
		countryList[191] = new countryData("Slovakia", "421");
		countryList[192] = new countryData("Slovenia", "386");
		countryList[193] = new countryData("Solomon Islands", "677");
		countryList[194] = new countryData("Somalia", "252");
		countryList[195] = new countryData("South Africa", "27");
		countryList[196] = new countryData("South Korea", "82");
		countryList[197] = new countryData("South Sudan", "211");
		countryList[198] = new countryData("Spain", "34");
		countryList[199] = new countryData("Sri Lanka", "94");
		countryList[200] = new countryData("Sudan", "249");
		countryList[201] = new countryData("Suriname", "597");
		countryList[202] = new countryData("Swaziland", "268");
		countryList[203] = new countryData("Sweden", "46");
		countryList[204] = new countryData("Switzerland", "41");
		countryList[205] = new countryData("Syria", "963");
		countryList[206] = new countryData("Taiwan", "886");
		countryList[207] = new countryData("Tajikistan", "992");
		countryList[208] = new countryData("Tanzania", "255");
		countryList[209] = new countryData("Thailand", "66");
		countryList[210] = new countryData("Togo", "228");
		countryList[211] = new countryData("Tokelau", "690");
		countryList[212] = new countryData("Tonga", "676");
		countryList[213] = new countryData("Trinidad and Tobago", "1");
		countryList[214] = new countryData("Tunisia", "216");
		countryList[215] = new countryData("Turkey", "90");
		countryList[216] = new countryData("Turkmenistan", "993");
		countryList[217] = new countryData("Turks and Caicos Islands", "1");
		countryList[218] = new countryData("Tuvalu", "688");
		countryList[219] = new countryData("Uganda", "256");
		countryList[220] = new countryData("Ukraine", "380");
		countryList[221] = new countryData("United Arab Emirates", "971");
		countryList[222] = new countryData("United Kingdom", "44");
		countryList[223] = new countryData("United States of America", "1");
		countryList[224] = new countryData("U.S. Virgin Islands", "1");
		countryList[225] = new countryData("Uruguay", "598");
		countryList[226] = new countryData("Uzbekistan", "998");
		countryList[227] = new countryData("Vanuatu", "678");
		countryList[228] = new countryData("Vatican City", "379");
		countryList[229] = new countryData("Venezuela", "58");
		countryList[230] = new countryData("Vietnam", "84");
		countryList[231] = new countryData("Wallis and Futuna", "681");
		countryList[232] = new countryData("Yemen", "967");
		countryList[233] = new countryData("Zambia", "260");
		// Index 234 is the last slot, equal to countryList.length - 1. Writing beyond it would
		// throw ArrayIndexOutOfBoundsException.
		countryList[234] = new countryData("Zimbabwe", "263");
	}
	
	/**
	 * Builds a new array on every call, so a caller can reorder or overwrite the result without
	 * touching the shared table. The result always has 235 entries.
	 */
	public static String[] getList() {
		// The result is sized from the table itself, so changing the table length keeps the two in
		// step without editing this method.
		String[] iRet = new String[countryList.length];
		
		// Visits every slot, including any left null. If setCountries has not run, the first
		// iteration throws NullPointerException instead of returning an empty or partial list.
		for(int i = 0; i < countryList.length; i++) {
			// Only names are copied. Codes must be fetched afterwards through getCode with the
			// same index, for example index 12 gives "Australia" here and "61" from getCode(12).
			iRet[i] = countryList[i].name;
		}
		
		return iRet;
	}
	
	/**
	 * No range check is made. An index below 0 or above 234 throws ArrayIndexOutOfBoundsException,
	 * and any index before setCountries has run throws NullPointerException. getName(0) returns
	 * "Afghanistan".
	 */
	public static String getName(int tIndex) { return countryList[tIndex].name; }
	
	/**
	 * Same index rules as getName. The returned string is the bare code, for example getCode(222)
	 * returns "44" with no plus sign or leading zeros, so callers add any prefix themselves.
	 */
	public static String getCode(int tIndex) { return countryList[tIndex].code; }
	
	/**
	 * Declared static so entries can be created inside the static setCountries without an
	 * enclosing countriesFuncs instance. Its fields are package-private, read directly by the
	 * accessors above.
	 */
	public static class countryData {
		/**
		 * name starts as an empty string and code starts as null, but the constructor overwrites
		 * both. These defaults are never seen by entries made through setCountries.
		 */
		String name = "", code;
		
		/**
		 * Stores both arguments as given, with no validation. A null name passed here would reach
		 * callers of getList and getName unchanged.
		 */
		public countryData(String tName, String tCode) { name = tName; code = tCode; }	
	}
}
