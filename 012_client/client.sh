#!/bin/sh
# Starts the desktop client in its Eclipse host: Equinox 3.9, the 3.5 workbench, JFace 3.26, SWT 3.132 and the
# runtime bundles of the 4.9 train (the pom names why each). Keys reach the window and its dialogs, context menus open.
# equinox.common stays 3.10: later ones (3.15+, with Status.error) find their bundle through their class loader, which
# here is the class path's, and do not start; so JFace is the last one that does not call Status.error.
# Lays the bundles out under target/client/plugins: each jar of the class path that holds a plugin.xml, and
# equinox.common (their entries, with a manifest naming only its id, version and activator: its classes stay on the
# class path, which every bundle reaches first) and each */src/main/bundles/* folder of the project;
# target/classes is the class path of com.dynatrace.diagnostics.client, whose packages the other
# project bundles reach through Require-Bundle. Every bundle with an activator is started.
# The client's folders (conf, sessions/offline, log ...) lie under target/client. Arguments go to the client.
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
# CLIENT_CP / CLIENT_HOME (absolute) replace the build's class path and target/client
[ -n "$CLIENT_CP" ] || [ -f target/cp.txt ] || mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=${CLIENT_CP:-$(cat target/cp.txt)}
H=${CLIENT_HOME:-$ROOT/target/client}
P=$H/plugins
rm -rf "$P" "$H/configuration"
mkdir -p "$P"
START=
headers() { awk '/^ /{l=l substr($0,2);next}{if(l!="")print l;l=$0}END{print l}' | tr -d '\r'; }
value() { sed -n "s/^$1: *//p"; }

for JAR in $(echo "$CP" | tr ':' ' '); do
  unzip -l "$JAR" plugin.xml >/dev/null 2>&1 || case $JAR in */org.eclipse.equinox.common-*) ;; *) continue;; esac
  M=$(unzip -p "$JAR" META-INF/MANIFEST.MF | headers)
  NAME=$(echo "$M" | value Bundle-SymbolicName | sed 's/;.*//')
  [ -n "$NAME" ] || continue
  ACT=$(echo "$M" | value Bundle-Activator)
  LOC=$(echo "$M" | value Bundle-Localization)
  mkdir -p "$P/$NAME/META-INF"
  unzip -q -o "$JAR" -x '*.class' 'META-INF/*' -d "$P/$NAME"
  { echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: $NAME;singleton:=true"
    echo "Bundle-Version: $(echo "$M" | value Bundle-Version)"
    [ -z "$ACT" ] || echo "Bundle-Activator: $ACT"
    [ -z "$LOC" ] || echo "Bundle-Localization: $LOC"; } > "$P/$NAME/META-INF/MANIFEST.MF"
  # equinox.common first, the other Eclipse bundles next, the project's bundles last
  case $NAME in org.eclipse.equinox.common) L=2;; *) L=3;; esac
  [ -z "$ACT" ] || START="$START,reference:file:$P/$NAME@$L:start"
done

for DIR in "$ROOT"/*/src/main/bundles/*/; do
  NAME=$(basename "$DIR")
  cp -r "$DIR" "$P/$NAME"
  if [ "$NAME" = com.dynatrace.diagnostics.client ]; then
    ln -s "$ROOT/target/classes" "$P/$NAME/classes"
    # the other project bundles require this one: it exports every package of the build
    { echo "Export-Package: $(cd "$ROOT/target/classes" && find . -name '*.class' | sed 's#^\./##; s#/[^/]*$##' \
        | grep -v '[^a-zA-Z0-9_/]\|\(^\|/\)[0-9]' | sort -u | tr '/' '.' | paste -sd, | sed 's/,/,\n /g')"; } >> "$P/$NAME/META-INF/MANIFEST.MF"
  fi
  L=4
  grep -q '^Bundle-Activator' "$P/$NAME/META-INF/MANIFEST.MF" && START="$START,reference:file:$P/$NAME@$L:start" || START="$START,reference:file:$P/$NAME"
done

# files the client ships for its home (the Welcome dashboard a first start opens), where the home lacks them
SHIPPED="$ROOT/012_client/src/main/home"
for F in $(cd "$SHIPPED" && find . -type f); do
  [ -e "$H/$F" ] || { mkdir -p "$(dirname "$H/$F")"; cp "$SHIPPED/$F" "$H/$F"; }
done

# the client resolves the relative folders of its stored configuration against the working folder
cd "$H"
exec java -Xmx1g -cp "$CP" \
  -Dosgi.install.area="$H" -Dosgi.configuration.area="$H/configuration" -Dosgi.instance.area="$H/workspace" \
  -Dosgi.bundles="${START#,}" -Dosgi.bundles.defaultStartLevel=4 -Dosgi.startLevel=6 \
  -Dosgi.parentClassloader=app -Dorg.osgi.framework.bootdelegation='*' -Dosgi.noShutdown=false \
  -Dorg.osgi.framework.executionenvironment=OSGi/Minimum-1.2,J2SE-1.5,JavaSE-1.6,JavaSE-1.7 \
  -Declipse.registry.nulltoken=true -Declipse.pluginCustomization="$P/com.dynatrace.diagnostics.client/plugin_customization.ini" \
  org.eclipse.core.runtime.adaptor.EclipseStarter -consoleLog \
  -application com.dynatrace.diagnostics.client.application "$@"
