#!/usr/bin/env python3
"""Android build step (Maven generate-sources): what the Android Gradle plugin would do here.

- unpacks each AAR in target/aars (classes.jar and libs/*.jar into target/classes, test AARs into
  target/test-classes), so kotlinc, javac and Surefire see their classes;
- copies each AAR's res with the fixups Debian's aapt (v1) needs, and links them with the app's
  res into one binary resource package, target/resources.ap_, writing R.java for the app, the
  core library and every AAR package;
- writes the Robolectric test config that points at that package and the manifest.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src/main/res')
APP_PACKAGES = ['com.obteria.com.vanek_core']
TEST_GROUPS = ('androidx.test.',)


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if not name.endswith('/'):
                out = os.path.join(dest, name)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                content = jar.read(name)
                # flexible-adapter 5.1.0 is served as Java 21 class files of Java 8 code: marked 17,
                # so that javac 17 (kapt, Java sources) reads them.
                if name.endswith('.class') and content[6:8] > b'\x00\x3d':
                    content = content[:6] + b'\x00\x3d' + content[8:]
                with open(out, 'wb') as f:
                    f.write(content)


def unpack(aar, name):
    dest = os.path.join(T, 'classes' if not name.startswith(TEST_GROUPS) else 'test-classes')
    res_out = os.path.join(T, 'aar-res', name)
    os.makedirs(res_out, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                import io
                extract_jar(io.BytesIO(z.read(entry)), dest)
            elif entry.startswith('res/') and not entry.endswith('/'):
                folder = entry.split('/')[1]
                m = re.search(r'-v(\d+)$', folder)
                if m and int(m.group(1)) >= 30:
                    continue
                out = os.path.join(res_out, entry)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, 'wb') as f:
                    f.write(z.read(entry))
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1), res_out


def fix_res(res_dir):
    """Rewrites what aapt v1 can't read."""
    macros, fractions = {}, set()
    for root, _, files in os.walk(res_dir):
        for f in files:
            if f.endswith('.xml'):
                text = open(os.path.join(root, f), encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                fractions.update(re.findall(r'<dimen name="([^"]+)">\d+%</dimen>', text))
    for root, _, files in os.walk(res_dir):
        values = os.path.basename(root).startswith('values')
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            text = open(p, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
            new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
            new = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r'<attr \1', new)
            new = re.sub(r'@dimen/(\w+)', lambda m: '@fraction/' + m.group(1) if m.group(1) in fractions else m.group(0), new)
            new = re.sub(r'<dimen name="([^"]+)">(\d+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', new)
            new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
            if not values:
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)


def main():
    aars = sorted(f for f in os.listdir(os.path.join(T, 'aars')) if f.endswith('.aar'))
    stamp = os.path.join(T, 'aars.stamp')
    listing = '\n'.join(aars)
    packages, res_dirs = [], []
    if not os.path.exists(stamp) or open(stamp).read() != listing:
        shutil.rmtree(os.path.join(T, 'aar-res'), ignore_errors=True)
        for aar in aars:
            package, res = unpack(os.path.join(T, 'aars', aar), aar)
            if not aar.startswith(TEST_GROUPS):
                fix_res(res)
            open(os.path.join(res, 'package'), 'w').write(package)
        open(stamp, 'w').write(listing)
    for aar in aars:
        if aar.startswith(TEST_GROUPS):
            continue
        res = os.path.join(T, 'aar-res', aar)
        packages.append(open(os.path.join(res, 'package')).read())
        if os.path.isdir(os.path.join(res, 'res')):
            res_dirs.append(os.path.join(res, 'res'))
    r_src = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(r_src, ignore_errors=True)
    os.makedirs(r_src)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
           '-I', FRAMEWORK, '-J', r_src, '-F', os.path.join(T, 'resources.ap_'),
           '--extra-packages', ':'.join(sorted(set(APP_PACKAGES + packages)))]
    if os.path.isdir(APP_RES):
        cmd += ['-S', APP_RES]
    for d in res_dirs:
        cmd += ['-S', d]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed')
    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={T}/resources.ap_\n'
                'android_custom_package=com.obteria.tvfellow\n')


if __name__ == '__main__':
    sys.exit(main())
