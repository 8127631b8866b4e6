/*
 * Builds a large table of public static string keys when the class is first initialized. Nearly
 * every value is the result of g.a applied to a hexadecimal-looking literal, and several are a
 * shared prefix (key01, key28, key42 or key118) joined with another such result. None of these
 * fields are compile-time constants, so the first read of any of them from elsewhere runs the
 * whole static initializer: every g.a call, top to bottom, in declaration order. If any call
 * throws, class initialization fails with ExceptionInInitializerError, and later attempts to use
 * the class fail with NoClassDefFoundError. A few fields are left non-final and can be reassigned
 * by any code at runtime.
 */
package com.talmeria.keys;

import com.talmeria.d.g;

public class ResourceKeys {
    /**
     * Prefix for key02, key03, key07, key08, key42, key104 and key107. Static fields are assigned
     * in textual order, so it must stay declared above all of them. If it were moved below, those
     * fields would read it while still null, and string concatenation would produce values
     * starting with the four letters "null".
     */
    public static final String key01 = g.a("75B1658EEA3C2D3B");
    /**
     * The concatenation runs at class initialization, so the result is a new String object and is
     * not interned. Comparing it with == against an equal string built elsewhere can be false, so
     * compare with equals.
     */
    public static final String key02 = (key01 + g.a("0BE5D144C22AAC4E5706C40F6FE89C13"));
    public static final String key03 = (key01 + g.a("C4DDF8A42E1DB39B"));
    public static final String key04 = g.a("B454F1FD74C1CFDB");
    public static final String key05 = g.a("469C5B8AB145D69E");
    public static final String key06 = g.a("F35557CE3D59A7B0C57B4FB8979C580E");
    public static final String key07 = (key01 + g.a("9DE7A9F307C121B5EC0669A6A835947D"));
    public static final String key08 = (key01 + g.a("466477D1B4BF94BB86D1B5C33E1A07E6"));
    public static final String key09 = g
            .a("87146C8F38172448F60236A28DA42E4AFE25A0B4F9DB0A6F");
    public static final String key10 = g
            .a("4E76FBCA983FDE3965694FB3B5E7321BC10AC6671CC8BD8D");
    public static final String key11 = g
            .a("0A38F136FC433384A54E58306AC7B0F9A67CC123DBC3F4445706C40F6FE89C13");
    public static final String key12 = g
            .a("EA49D0B2644EF6A0B953EB436E5347BFAC9E14BF89DC003F46EADC57BE6AA2CCBF1E7F093FBC223C");
    public static final String key13 = g.a("EA49D0B2644EF6A0F12F6C0BD2D72E2755A65670EBAFE441");
    public static final String key14 = g.a("AFCF667BAB9CE02ED514514F7E3D344F538F764374330BA3");
    public static final String key15 = g.a("AFCF667BAB9CE02E7D47A98347FDFD08");
    public static final String key16 = g
            .a("AFCF667BAB9CE02EDC52677B4030477622E24BE5C3942936999808FDC1DA696D33052ECD15F0F95C");
    public static final String key17 = g
            .a("AFCF667BAB9CE02EC753D36B322C88E00970EDD77E4FAE46A5FE7583A823D3EC");
    public static final String key18 = g.a("0A38F136FC4333842352B9DB1046D850A2E6F237FC016CA3");
    public static final String key19 = g
            .a("B07144B4267D49A34FA68645FAC92CA159F820EC07B8FCD488844BD97901EE54A6BA76F08D90BC5D");
    public static final String key20 = g
            .a("B07144B4267D49A34FA68645FAC92CA159F820EC07B8FCD4E69206A168BE8318C2C77A00126D4121");
    public static final String key21 = g
            .a("B07144B4267D49A3A22EE08CA5D55ED9C194B3C8351974D8B2A020F70247417C4237E0CF1E485EAC");
    public static final String key22 = g.a("079E1F6288793D895706C40F6FE89C13");
    public static final String key23 = g.a("AFCF667BAB9CE02E74E98AA260F6A95F981EFBA54298D6962C679034096168BE");
    public static final String key24 = g.a("AFCF667BAB9CE02E18C2483704C188B0863CE8C9DFEFC345");
    public static final String key25 = g
            .a("7387651E3CA31619F472036253A65F3656647675F632256815F644040F98B25F20D7C2D3DE577439AFEA231AF07344615706C40F6FE89C13");
    public static final String key26 = g
            .a("7387651E3CA31619F472036253A65F3656647675F632256815F644040F98B25FAD3E23D14CC1D4BE736D6D656B7404C4");
    public static final String key27 = g.a("54078CFB21EE368F5090FB0389CE76E7");
    /**
     * Prefix for both entries of keys and for key38, so it must stay declared above them for the
     * same initialization-order reason as key01.
     */
    public static final String key28 = g.a("745542E693867AA5");
    public static final String key29 = g
            .a("E701EEB2DC723B33E0DF4443854C22005F36A802926E8DB609C9B3E2C318EBF29DD5793D42C8CF91E67955D94D87F994197BD8444B72BAB5882C96B5286B159A638E804AE3B628ED544CC1E44FAD66E6839715ACCC4BE03251B83224D49C611079EE4F80D97949BA2D8FDE6E46306CABA20E7B0B3A81360D67F78FA9ABD72F1C82B63309B12C81B6");
    public static final String key30 = g.a("A0F0F913971250C8");
    public static final String key31 = g.a("A8FAB8B9E20FF237");
    public static final String key32 = g.a("4ED0CE54D8F2761AA1A13A728F5D5F56");
    public static final String key33 = g.a("D02CC431047B1B04A1A13A728F5D5F56");
    public static final String key34 = g.a("49F62AF07BF0851B");
    public static final String key35 = g
            .a("B1A894D9EA08AAABB0157E069A2A2F3DB9905C9B2317B59DE00EE5BDD4980B781BA6A016B920B2723E15DDA5E0BC798266C2842AE5BDCB259E4D7249C1470D342F884B6A055E233CD11336C162B9DAF4F967DFF4DC20EE8618F7BD2E0A70FAB59046BAD101530AE6B8455A6E4622E343");

    /**
     * Unlike the constants around it, this is neither final nor computed. All code that can see
     * the class shares this single copy, which starts at 0 when the class loads and keeps whatever
     * value was last assigned.
     */
    public static int counter = 0;
    /**
     * Two entries, each key28 joined with a different g.a result. The final modifier fixes only
     * the array reference: code can still replace keys[0] or keys[1] in place, and every reader of
     * the array sees that change.
     */
    public static final String[] keys = {
            (key28 + g.a("9EC65D75216E8D9D55AA4B562842A19801D82366C976F256BDBE8CB4F8FF0613")),
            (key28 + g.a("A99A0A13DA543775558063FC371573D27D5DB589E683DA39352A32E6CDAD2065")) };
    /**
     * Built with the same key28 prefix as the two entries of keys, but held as a separate field
     * rather than a third array element.
     */
    public static final String key38 = (key28 + g
            .a("FF8CCEEAA263937DE4D93BE8E66B0F9EBC5A8263AA676297D5AB50851A0D2E66F5A2597DC85C798B132F4900432EE169"));
    public static final String key39 = g.a("FC49C3A727895CDB");
    public static final String key40 = g.a("DC85732C100DA1F5");
    public static final String key41 = g.a("AAAA8AAA08E3CDA05706C40F6FE89C13");
    /**
     * Prefix for key56, so it must stay declared above that field. It is itself built from key01,
     * which gives a two-step chain: key01, then key42, then key56.
     */
    public static final String key42 = (key01 + g.a("5C20230DDC54BA5C"));
    public static final String key43 = g.a("25D7645232E44733");
    public static final String key44 = g.a("1E67AAE042168266474E8625C3B4D260");
    public static final String key45 = g.a("1AFCA99337BABDD713ECDC21E09E47BA");
    public static final String key46 = g.a("BD05B065EBA9695B187B0D15000DD25A");
    public static final String key47 = g.a("96BF5CBBFE3B2FA4B667EF099BF0EB7D");
    public static final String key48 = g.a("5F6D400C723F5A49C68C29E2A7371955");
    public static final String key49 = g.a("E8C8D0A464AE0ECC9402F56FA963CC35");
    public static final String key50 = g.a("A9F3B9A8A90E658445CC4EDEE6FFE742");
    public static final String key51 = g.a("9E4301F10B6BB822225A624E2FBB4028");
    public static final String key52 = g.a("703FC88B44C2E0F0C620F21165E6DF16");
    public static final String key53 = g.a("0B68CAA14AE648236E9F6A9FA23A1316");
    public static final String key54 = g.a("05FC85896E2AD7A73A5A03ED4DD088A15706C40F6FE89C13");
    public static final String key55 = g.a("83B736AA33193219");
    /**
     * Not final, so any code can replace it at runtime. The expression here only sets the starting
     * value, built from key42 when the class initializes.
     */
    public static String key56 = (key42 + g
            .a("A5B5007AE65756473D4B53239A40BB88"));
    public static final String key57 = g
            .a("AD0DC59AF16E02E63E51FA3F7A34782E75C9685ABDE52BBAE41605637BEB5C54C10AC6671CC8BD8D");
    public static final String key58 = g
            .a("AD0DC59AF16E02E63E51FA3F7A34782E705E664A9527E69C1B62D9A4E1E3E702");
    public static final String key59 = g
            .a("9E2FD236B10230E41A69498AD35715662D4EE2234418291E5EFAE9651EBCC1DA28FB0D7E2111CB47");
    /**
     * key60, key61 and key62 are also non-final. Each starts as its g.a result, and any later
     * assignment changes the value seen by every reader.
     */
    public static String key60 = g.a("AE33F11AC98EBA256870494A73490D9E");
    public static String key61 = g.a("E2BE3EEDECAD4774CA3B1BA455B2E174");
    public static String key62 = g.a("CCBF5F33EDF066FBFFD1661DC1B84B10");
    public static final String key63 = g.a("AD66F0EEB27E55035706C40F6FE89C13");
    public static final String key64 = g.a("82D898ED296D6A416605F8FE6F7679C4");
    public static final String key65 = g.a("C12395DC6E57ACECB89A5B5DB8DDBF8F");
    public static final String key66 = g.a("A626C4753797F106F9F6BEB12CEB88DB");
    public static final String key67 = g
            .a("88BB1B010AB7658E6DE5F9F70A8849D84052781DD1106C2E");
    public static final String key68 = g.a("A44BD7C7FF2893D3B538228F0B92D58D5706C40F6FE89C13");
    /**
     * Boxed Integer rather than int. Comparisons against other Integer objects should use equals
     * or unboxing. The value 0 lies in the range -128 to 127 that Integer.valueOf caches, so
     * autoboxed copies of it happen to be the same object.
     */
    public static final Integer key69 = 0;
    public static final String key70 = g.a("364B86B124FC6AACEA36A590C12BA220");
    public static final String key71 = g.a("D8B0A72F1303BC305706C40F6FE89C13");
    public static final String key72 = g.a("7BF70569058691727413D4A696972A66");
    public static final String key73 = g.a("758CE9FD6F178F207413D4A696972A66");
    public static final String key74 = g.a("412D9ABBFD3DC4EA5706C40F6FE89C13");
    public static final String key75 = g.a("4EBB82C5B800AD62DEA67DD34947AE75");
    public static final String key76 = g.a("754701BA4BC3815590A9D3312863FDEE");
    public static final String key77 = g
            .a("91647B912CCA2ADA2632D02B5F7F6FABDE8A955215A89C35");
    public static final String key78 = g.a("D4F06C3121E5A5D7E935029293BAAAE6");
    public static final String key79 = g.a("9D8A0D1B74D0AC0FE78A56A3BDC42B67F9F6BEB12CEB88DB");
    public static final String key80 = g.a("9D8A0D1B74D0AC0F68FBC5501732C73B01AFBAE5A22C34BF");
    public static final String key81 = g.a("9D8A0D1B74D0AC0F3F60B643A57188A1E7FF36028650A2C2");
    public static final String key82 = g
            .a("9D8A0D1B74D0AC0F890A3F69125E8D2491367D1EA2C079C515407AEC08A52F52");
    public static final String key83 = g.a("1884D6A3EF21B9EEE5DBE6747E490886");
    /**
     * key84 and key85 pass g.a exactly the same literals as key20 and key19. Changing one literal
     * of a pair without the other makes the two fields diverge.
     */
    public static final String key84 = g
            .a("B07144B4267D49A34FA68645FAC92CA159F820EC07B8FCD4E69206A168BE8318C2C77A00126D4121");
    public static final String key85 = g
            .a("B07144B4267D49A34FA68645FAC92CA159F820EC07B8FCD488844BD97901EE54A6BA76F08D90BC5D");
    public static final String key86 = g
            .a("B07144B4267D49A34FA68645FAC92CA159F820EC07B8FCD48C8F2D6CCCC77902AA5E8A0B22F965291A0B3D7940CB826D");
    public static final String key87 = g
            .a("87DF8ECCDD9040D641A19ABF9074EC813D5A23CA26D0AAED");
    public static final String key88 = g.a("7B2748818BCF59B6");
    public static final String key89 = g.a("09AD6531BF71A205C68C29E2A7371955");
    public static final String key90 = g.a("65BBBDD579E8E1A7ADB976F1AC743BCF");
    public static final String key91 = g.a("78FF232C104ADBF970081F52B0A4B901");
    public static final String key92 = g.a("9859C6AA6895EAF1C3AD5ED577C4E35A");
    public static final String key93 = g.a("31E3730556604195");
    public static final String key94 = g.a("0FCD74D2FDDF5A61D8EB5D0F12A7AFF3");
    public static final String key95 = g.a("D3C3EBC92798D4D21BF68131FEE40B21");
    public static final String key96 = g.a("F269B418A934B13919FB789D9D569B5B");
    public static final String key97 = g.a("825BE903324F15B2EDDCEB2321F66A18");
    public static final String key98 = g.a("85CE65FD47B06A300B4977B66AAFC3C5");
    public static final String key99 = g.a("18DCDB557CFFD356F34461461162D808");
    public static final String key100 = g.a("66F19DEE0B8F21356962011C24B274EB");
    public static final String key101 = g.a("A38BBD7D55A996657AE2EEFB055445F1");
    public static final String key102 = g.a("1F768F23AEAED5DB");
    public static final String key103 = g
            .a("2E12FC078F27D965E49CE59D80B6DC78B66BA6F4D7592BF274EE94D22B639B45");
    public static final String key104 = (key01 + g
            .a("0F86DF52A98D83910A477B2B52497000BF166F9A0AC45235"));
    public static final String key105 = g.a("773F62674F43EBDB");
    public static final String key106 = g.a("5FC2E09C87072DACDE522DB579D53B32");
    /**
     * Joins key01 with the same literal that key31 passes to g.a on its own, so it relies on key01
     * being assigned first.
     */
    public static final String key107 = (key01 + g.a("A8FAB8B9E20FF237"));
    public static final String key108 = g.a("18DCDB557CFFD3564CDC0905BBF3E801");
    public static final String key109 = g.a("F35557CE3D59A7B058E50849F15C8948");
    public static final String key110 = g.a("FD1DF166F5E85B1BED1B25464E523A79");
    public static final String key111 = g
            .a("F35557CE3D59A7B08933687F8C2E9EA45706C40F6FE89C13");
    public static final String key112 = g.a("0084D0E6837162455706C40F6FE89C13");
    public static final String key113 = g.a("8166AA858213D421F674AD1233402AC8");
    public static final String key114 = g
            .a("B07144B4267D49A34FA68645FAC92CA10B75F104DC156CE549684D0731B4CC829333A285CC12BF5D37AC5B1F64873AC0");
    public static final String key115 = g.a("44D23A83A27DE8568EDFE5BE7E90D2D1");
    public static final String key116 = g.a("769BAECB8C274C93C10AC6671CC8BD8D");
    public static final String key117 = g
            .a("0EC9EED4600E6BCE1134646D153E5BC1EA36A590C12BA220");
    /**
     * Prefix for key120 through key124. Being declared just above them keeps it non-null when
     * their concatenations run.
     */
    public static final String key118 = g.a("F6AA3DEAA8698EBB");
    public static final String key119 = g.a("122DE0B1EF4EECEE5706C40F6FE89C13");
    public static final String key120 = key118 + g.a("CE42C4C40362E555C68C29E2A7371955");
    public static final String key121 = key118 + g
            .a("5AD44AF29A08E673F5098661C5ACC422C10AC6671CC8BD8D");
    public static final String key122 = key118 + g.a("D4F2A91969CA4CAD37BDCE4739AE3843");
    public static final String key123 = key118 + g.a("9171BFD1C62E3EAA8ABDAC383A39B6EC");
    public static final String key124 = key118 + g.a("42807AAF7EA0C5AE8C02B5184FDA0FEB");
    /**
     * Passes g.a the same literal as key26.
     */
    public static final String key125 = g
            .a("7387651E3CA31619F472036253A65F3656647675F632256815F644040F98B25FAD3E23D14CC1D4BE736D6D656B7404C4");
    public static final String key126 = g
            .a("7387651E3CA31619F472036253A65F36210A376A5908F0A976AACA8EDC52D35AB4264969F69C4EC924CBD7270C34CBF2");
    public static final String key127 = g.a("E1A398ED47F834B1C10AC6671CC8BD8D");
    public static final String key128 = g
            .a("2502CD59EF69CB83273F600D26BC8547B0DB4A9A3754A842F9D1C8233E0B9BDC");
    public static final String key129 = g.a("98F8BD17AA121E98FFD1661DC1B84B10");
    public static final String key130 = g
            .a("012B67C828021CC0477284B844921186CAC820B6A454EC6F");
    public static final String key131 = g.a("50616721B59FD6615706C40F6FE89C13");
    /**
     * Passes g.a the same literal as key55, just as key134 below repeats the literal of key102.
     */
    public static final String key132 = g.a("83B736AA33193219");
    public static final String key133 = g.a("E4A94BD5C0BAC8A35C60C3FCF5566DAB");
    public static final String key134 = g.a("1F768F23AEAED5DB");
    /**
     * key135 and key136 are boxed like key69. The values 2 and 1 are also inside the
     * Integer.valueOf cache range.
     */
    public static final Integer key135 = 2;
    public static final Integer key136 = 1;
    public static final String key137 = g
            .a("2E12FC078F27D9652D2FC46F10E3031C3583059CA6963ED609A6FA0538F3178A");
    /**
     * Passes g.a the same literal as key137.
     */
    public static final String key138 = g
            .a("2E12FC078F27D9652D2FC46F10E3031C3583059CA6963ED609A6FA0538F3178A");

    /**
     * Intent and bundle keys of the ad screens. Plain literals, so reading them does not run the
     * static initializer above.
     */
    public static final String AD_INFO = "AD_INFO";
    public static final String AD_TYPE = "AD_TYPE";
    public static final String JS_INTERFACE = "JS_INTERFACE";
    public static final String KEY_TABLEPLAQUE = "KEY_TABLEPLAQUE";
    public static final String KEY_AD_ID = "KEY_AD_ID";
    public static final String KEY_AD_HEIGHT = "KEY_AD_HEIGHT";
    public static final String KEY_AD_INFO = "KEY_AD_INFO";
    public static final String KEY_AD_FLAG = "KEY_AD_FLAG";
}
