#!/bin/bash
# Starts the program from the bundles that `mvn install` collected in runtime/target/plugins.
#   ./run.sh [launcher arguments]      e.g. ./run.sh -data /tmp/ws
# Environment: WORKSPACE (default ~/.scan/workspace), EXTRA_PLUGINS (more bundle folders,
# separated by ':'), INSTALL (where configuration/config.ini is written).
HERE=$(cd "$(dirname "$0")" && pwd)
PLUGINS="$HERE/runtime/target/plugins"
INSTALL=${INSTALL:-$HERE/runtime/target/install}
WORKSPACE=${WORKSPACE:-$HOME/.scan/workspace}
FRAMEWORK=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar)
LAUNCHER=$(ls "$PLUGINS"/org.eclipse.equinox.launcher-[0-9]*.jar)

mkdir -p "$INSTALL/configuration"
# The language chosen in the preferences (osgi.nl) is kept from the previous config.ini.
language=$(grep -s '^osgi.nl=' "$INSTALL/configuration/config.ini")
bundles=""
IFS=':' read -r -a folders <<< "$PLUGINS:$EXTRA_PLUGINS"
for folder in "${folders[@]}"; do
	[ -d "$folder" ] || continue
	for jar in "$folder"/*.jar; do
		[ "$jar" = "$FRAMEWORK" ] || [ "$jar" = "$LAUNCHER" ] && continue
		name=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
		[ -n "$name" ] || continue
		case "$name" in
			org.apache.felix.scr) level="@1:start" ;;
			org.eclipse.equinox.common|org.eclipse.equinox.event) level="@2:start" ;;
			org.eclipse.core.runtime) level="@start" ;;
			*) level="" ;;
		esac
		bundles="$bundles${bundles:+,}reference:file:$jar$level"
	done
done
cat > "$INSTALL/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.product=com.valvalor.scan.app.product
eclipse.application=com.valvalor.scan.app.application
eclipse.ignoreApp=false
osgi.clean=true
$language
INI

exec java -Dosgi.framework=file:"$FRAMEWORK" -jar "$LAUNCHER" -install "$INSTALL" \
	-configuration "$INSTALL/configuration" -data "$WORKSPACE" -nosplash -consoleLog "$@"
