# Run by pom.xml: adds React Native's AAR from its npm package to the libraries that Maven copied,
# unpacks their classes into target/classes, and runs aapt once over the app's and their resources.
set -e
cd target
[ -f react-native-0.59.10.tgz ] || npm pack -q react-native@0.59.10 >/dev/null
tar xzf react-native-0.59.10.tgz --strip-components=7 -C libs package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar
res= pkgs=
for j in libs/*.jar; do unzip -qo $j -d classes; done
for a in libs/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  [ ! -d $d/res ] || res="$res -S $d/res"
  [ ! -s $d/R.txt ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
rm -rf classes/META-INF
mkdir -p gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages ${pkgs#:} -F app.ap_
