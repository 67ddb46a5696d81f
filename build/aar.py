#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

Maven puts no AAR on a class path, so this unpacks every AAR that maven-dependency-plugin
copied into target/aars: its classes go into target/classes (androidx.* test AARs into
target/test-classes), and Debian's aapt makes R for the app and every AAR package, plus the
resource package that Robolectric loads (named in src/test/resources/.../test_config.properties).
"""
import glob, io, os, re, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target = "target"
res_dirs, packages = [], []


def extract_classes(jar_bytes, dest):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                jar.extract(name, dest)


for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    stem = os.path.basename(aar)[:-4]
    out = os.path.join(target, "aar", stem)
    dest = os.path.join(target, "test-classes" if stem.startswith("androidx.") else "classes")
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                extract_classes(z.read(name), dest)
    if stem.startswith("androidx."):
        continue
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    manifest = os.path.join(out, "AndroidManifest.xml")
    if os.path.isfile(manifest):
        found = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if found and found.group(1) not in packages:
            packages.append(found.group(1))

gen = os.path.join(target, "generated-sources", "aapt")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
       "-J", gen, "-F", os.path.join(target, "resources.ap_"), "-S", "src/main/res", "-A", "src/main/assets"]
for res in res_dirs:
    cmd += ["-S", res]
if packages:
    cmd += ["--extra-packages", ":".join(packages)]
sys.exit(subprocess.call(cmd))
