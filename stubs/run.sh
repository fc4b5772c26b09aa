#!/usr/bin/env bash
# Starts the run: the timeline service stand-in on localhost:8080, then MicroEmulator on the
# 240x320 device stand-in with the run's JAD: first the sign-in stand-in (MIDlet-1), and when it
# ends, the widget (MIDlet-2). "run.sh widget" starts the widget alone, as signed in before.
# Extra JVM options for the emulator (such as -Dstandin.location=59.33,18.07) go in JAVA_OPTS.
# MicroEmulator 2.0.4's launcher always restarts the first MIDlet of a JAD, so each MIDlet is
# started by its class, with the JAD's properties.
set -e
cd "$(dirname "$0")/.."
ME="${MAVEN_REPO:-$HOME/.m2/repository}/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
java -cp target/classes standin.TimelineService 8080 &
SERVICE=$!
trap 'kill $SERVICE' EXIT
sleep 1
for MIDLET in standin.SignIn com.sonyericsson.twitter.TwitterClient; do
	if [ "$1" = widget ] && [ $MIDLET = standin.SignIn ]; then
		continue
	fi
	java -Dmicroedition.locale=en $JAVA_OPTS -cp "$ME:stubs/device:target/feed-widget.jar" org.microemu.app.Main \
		--device device240/device.xml --appclassloader system --quit $MIDLET --propertiesjad target/feed-widget.jad
done
