#!/bin/bash
# Does what Maven cannot for an Android app: puts the classes of each AAR (copied by the
# dependency plugin into target/aar, test ones into target/aar-test) on the class path, makes R
# for the app and each library with Debian's aapt, and the binary resources Robolectric loads.
set -e
t=$PWD/target
rm -rf $t/aar/*/ $t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res="-S src/main/res"
pkgs=""
for a in $t/aar/*.aar $t/aar-test/*.aar; do
	d=${a%.aar}
	mkdir -p $d
	(cd $d && jar xf $a)
	case $a in
		$t/aar-test/*) (cd $t/test-classes && jar xf $d/classes.jar) ;;
		*) (cd $t/classes && jar xf $d/classes.jar) ;;
	esac
	if [ -d $d/res ]; then res="$res -S $d/res"; fi
	if [ -s $d/R.txt ]; then pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
rm -rf $t/classes/META-INF $t/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages $(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:) \
	-J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=clear.todo
END
