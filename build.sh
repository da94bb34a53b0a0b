#!/bin/sh -e
npm ci
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp
C=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/aar target/classes target/gen
for a in $(tr : ' ' <target/cp); do case $a in *.aar)
d=target/aar/$(basename $a); unzip -qo $a -d $d; unzip -qo $d/classes.jar -d target/classes
[ -d $d/res ] || continue
find $d/res -name "*.xml" -exec sed -i 's/<id name=/<item type="id" name=/' {} +
S="$S -S $d/res" P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml);; *android-all*) J=$a;; esac; done
aapt package -f -m -J target/gen --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $C/res $S -A src/main/assets -A $C/assets -I $J --custom-package com.getcapacitor.android --extra-packages ${P#:} -F target/app.apk
javac -d target/classes -cp target/classes:$(cat target/cp) $(find $C/java target/gen -name '*.java')
mvn test
