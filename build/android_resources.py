"""AAR pipeline (no Android Gradle plugin here): unzips the AARs' classes, compiles the app's and the
libraries' resources with Debian's aapt into target/android/resources.ap_, writes R.java for the app (aapt)
and each AAR package, and the test_config.properties Robolectric reads. Skips itself when its inputs are unchanged."""
import hashlib, io, re, shutil, subprocess, zipfile
from pathlib import Path

ROOT = Path(__file__).resolve().parent.parent
T, OUT = ROOT / 'target', ROOT / 'target/android'
FW = '/usr/share/android-framework-res/framework-res.apk'
APP = 'org.lanritra.isstag'
MANIFEST, RES = ROOT / 'src/main/AndroidManifest.xml', ROOT / 'src/main/res'
M2 = Path.home() / '.m2/repository'

def aars(d):
    return {p.relative_to(T / d): p for p in sorted((T / d).rglob('*.aar'))}

main, test = aars('aar'), aars('aar-test')
inputs = [Path(__file__), MANIFEST, *main.values(), *test.values(), *sorted(p for p in RES.rglob('*') if p.is_file())]
stamp = hashlib.sha1(''.join(f'{p}{p.stat().st_mtime_ns}{p.stat().st_size}' for p in inputs).encode()).hexdigest()
if (OUT / 'stamp').exists() and (OUT / 'stamp').read_text() == stamp:
    raise SystemExit(0)
shutil.rmtree(OUT, ignore_errors=True)

def unzip_classes(aar, dest):  # classes.jar and libs/*.jar of an AAR into a class folder
    with zipfile.ZipFile(aar) as z:
        for jar in (n for n in z.namelist() if n == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', n)):
            with zipfile.ZipFile(io.BytesIO(z.read(jar))) as j:
                for n in j.namelist():
                    if n.endswith('/') or n == 'META-INF/MANIFEST.MF' or n.endswith('module-info.class'):
                        continue
                    f = dest / n
                    f.parent.mkdir(parents=True, exist_ok=True)
                    f.open('ab' if n.startswith('META-INF/services/') and f.exists() else 'wb').write(j.read(n))

for rel, aar in main.items():
    unzip_classes(aar, T / 'classes')
for rel, aar in test.items():
    if rel not in main:
        unzip_classes(aar, T / 'test-classes')

# Framework resources the old aapt (API 29) knows publicly; anything newer is dropped or replaced.
dump = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
public = set(re.findall(r'spec resource 0x\w+ android:(\w+/\w+): flags=0x40000000', dump))
REPLACE = {'color': '#ff808080', 'dimen': '0dp', 'integer': '0', 'bool': 'false'}

macros = {}
def fix(text, layout):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r' format="[^"]*"', '', m.group(0)), text)
    known = lambda t, n: f'{t}/{n}' in public
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: m.group(0) if known('attr', m.group(1)) else '', text)
    text = re.sub(r'\s*<attr name="android:(\w+)"[^>]*/>', lambda m: m.group(0) if known('attr', m.group(1)) else '', text)
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if known('attr', m.group(1)) else '', text)
    text = re.sub(r'\?android:(?:attr/)?(\w+)', lambda m: m.group(0) if known('attr', m.group(1)) else '?attr/colorControlNormal', text)
    text = re.sub(r'@android:(\w+)/(\w+)', lambda m: m.group(0) if known(*m.groups()) or m.group(1) not in REPLACE else REPLACE[m.group(1)], text)
    return text.replace('"@id/', '"@+id/') if layout else text

def deps(rel):  # AAR dependencies of an AAR, from its POM in the local repository
    pom = M2 / rel.parent / (rel.stem + '.pom')
    names = re.findall(r'<artifactId>([^<]+)</artifactId>', pom.read_text()) if pom.exists() else []
    return [r for r in main if r != rel and r.parent.parent.name in names]

order, seen = [], set()
def visit(rel):
    if rel not in seen:
        seen.add(rel)
        for d in deps(rel):
            visit(d)
        order.append(rel)
for rel in main:
    visit(rel)

libs, args = [], []
for i, rel in enumerate(reversed(order)):  # dependents before their dependencies: aapt prefers the first -S
    with zipfile.ZipFile(main[rel]) as z:
        names = z.namelist()
        pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        rtxt = z.read('R.txt').decode() if 'R.txt' in names else ''
        res = OUT / 'res' / str(i)
        for n in (n for n in names if n.startswith('res/') and not n.endswith('/')):
            f = res / n[4:]
            f.parent.mkdir(parents=True, exist_ok=True)
            f.write_bytes(z.read(n))
    libs.append((pkg, rtxt))
    if res.exists():
        args += ['-S', str(res)]

xmls = list((OUT / 'res').rglob('*.xml'))
for f in xmls:  # Material's <macro>s are used across files: collect them all first
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text()))
while any('@macro/' in v for v in macros.values()):
    macros = {k: re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], v) for k, v in macros.items()}
for f in xmls:
    f.write_text(fix(f.read_text(), f.parent.name.startswith('layout')))
# The manifest aapt compiles and Robolectric reads: the app's plus what Compose's ui-test-manifest would merge (no manifest merger runs;
# this build makes no APK, resources.ap_ serves the tests only).
test_manifest = OUT / 'manifest/AndroidManifest.xml'  # aapt wants this file name
test_manifest.parent.mkdir()
test_manifest.write_text(MANIFEST.read_text().replace('</application>', '''    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />
    </application>'''))
subprocess.run(['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', str(test_manifest), '-I', FW,
                '-F', str(OUT / 'resources.ap_'), '-m', '-J', str(OUT), '--output-text-symbols', str(OUT),
                *(['-S', str(RES)] if RES.exists() else []), *args], check=True)

merged = {}
for line in (OUT / 'R.txt').read_text().splitlines():
    kind, typ, name, value = line.split(' ', 3)
    merged[typ, name] = (kind, value)

def write_r(pkg, keys):  # keys: (type, name) -> kind ('int' or 'int[]'); ids from aapt's merged R.txt
    types = {}
    for (typ, name), kind in sorted(keys.items()):
        value = merged.get((typ, name), (kind, '{}' if kind == 'int[]' else '0'))[1]
        types.setdefault(typ, []).append(f'    public static final {kind} {name} = {value};')
    body = ''.join(f'  public static final class {t} {{\n' + '\n'.join(v) + '\n  }\n' for t, v in sorted(types.items()))
    f = OUT / pkg.replace('.', '/') / 'R.java'
    f.parent.mkdir(parents=True, exist_ok=True)
    f.write_text(f'package {pkg};\n\npublic final class R {{\n{body}}}\n')

packages = {}
for pkg, rtxt in libs:
    packages.setdefault(pkg, {}).update(((t, n), k) for k, t, n, *_ in (l.split(' ') for l in rtxt.splitlines() if l.strip()))
for pkg, keys in packages.items():
    if pkg != APP:
        write_r(pkg, keys)

cfg = T / 'test-classes/com/android/tools/test_config.properties'
cfg.parent.mkdir(parents=True, exist_ok=True)
cfg.write_text(f'android_merged_manifest={test_manifest}\nandroid_resource_apk={OUT / "resources.ap_"}\nandroid_custom_package={APP}\n')
(OUT / 'stamp').write_text(stamp)
